/* Stand-in for the game's native library libKTAccountmanager: it only has to load; the game calls nothing in it from Java. */
int KTAccountmanager_loaded = 1;
