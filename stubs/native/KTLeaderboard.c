/* Stand-in for the game's native library libKTLeaderboard: it only has to load; the game calls nothing in it from Java. */
int KTLeaderboard_loaded = 1;
