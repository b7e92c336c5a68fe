package com.mivorio.dev113735.app407068;

/** Where the playlist manager stands with the current playlist. */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
	ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
