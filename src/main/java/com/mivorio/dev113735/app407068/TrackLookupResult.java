package com.mivorio.dev113735.app407068;

/** What a track lookup found: the source to read. */
final class TrackLookupResult {

	final String source;

	TrackLookupResult(String source) {
		this.source = source;
	}
}
