package com.mivorio.dev113735.app407068;

/** One cached audio source: where its file is, whether it is downloaded, and its status. */
final class CacheItem {

	enum Status { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR }

	String path = "";
	Status status = Status.NONE;
	int progress;
	boolean downloaded;

	/** An item that is not in the cache. */
	static CacheItem empty() {
		return new CacheItem();
	}
}
