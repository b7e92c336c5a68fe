package com.mivorio.dev113735.app407068;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** A track's artist, album and genre, read from its metadata. */
final class TrackDetails {

	final String artist;
	final String album;
	final String genre;

	private TrackDetails(String artist, String album, String genre) {
		this.artist = artist;
		this.album = album;
		this.genre = genre;
	}

	/** Reads the source's metadata; null when it can't be read. */
	static TrackDetails read(String source) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				retriever.setDataSource(source, new HashMap<String, String>());
			} else {
				retriever.setDataSource(source);
			}
			return new TrackDetails(
					emptyIfNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)),
					emptyIfNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)),
					emptyIfNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing more to free
			}
		}
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
}
