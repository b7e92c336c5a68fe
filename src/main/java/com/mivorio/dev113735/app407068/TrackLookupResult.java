package com.mivorio.dev113735.app407068;

/** What a track lookup found: the source to read and, for a web source, its content type. */
final class TrackLookupResult {

	final String source;
	final String contentType;

	TrackLookupResult(String source, String contentType) {
		this.source = source;
		this.contentType = contentType;
	}
}
