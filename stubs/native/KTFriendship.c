/* Stand-in for the game's native library libKTFriendship: it only has to load; the game calls nothing in it from Java. */
int KTFriendship_loaded = 1;
