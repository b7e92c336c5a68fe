package com.mivorio.dev113735.app407068;

import com.mivorio.dev113735.app407068.CacheItem.Status;

/** Told each time the status of a cached item changes. */
interface CacheListener {
	void onStatusChanged(String uri, Status status);
}
