/*
 * Contract that AudioCacheMap implements; the String named fileName is the source uri used as the
 * key.
 */
package com.mivorio.dev113735.app407068;

import com.mivorio.dev113735.app407068.CacheItem.Status;

/** The audio cache: per source uri, its file path, download status and progress. */
interface CacheStore {
	CacheItem getItem(String fileName);

	String getCacheDirPath();

	void setProgress(String fileName, int progress);

	void setProgressStatus(String fileName, int progress, Status status);

	void setStatus(String fileName, Status status);

	void setPath(String fileName, String path);

	void setDownloaded(String fileName, boolean downloaded);

	boolean hasItem(String fileName);

	boolean isSaved(String fileName);

	Status getStatus(String fileName);

	String getPath(String fileName);

	/**
	 * Path of the file that a download writes to while in progress, separate from the finished
	 * path.
	 */
	String getPartialPath(String fileName);

	String makePath(String fileName);

	void setListener(CacheListener listener);
}
