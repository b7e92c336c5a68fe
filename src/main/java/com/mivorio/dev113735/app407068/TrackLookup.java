package com.mivorio.dev113735.app407068;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that a track's source can be reached before its metadata is read: a web source is asked
 * for its headers, and its user is named when it wants authentication (-1) or refuses it (-3).
 */
final class TrackLookup {

	static final int ERROR_AUTHENTICATION_REQUIRED = -1;
	static final int ERROR_UNAVAILABLE = -2;
	static final int ERROR_REFUSED = -3;
	static final int ERROR_CONNECTION = -4;

	interface Listener {
		void onResult(TrackLookupResult result);

		void onError(String username, int code);
	}

	private final String source;
	private final Listener listener;

	TrackLookup(String source, Listener listener) {
		this.source = source;
		this.listener = listener;
	}

	/** Runs the lookup and tells the listener; returns false when it failed. */
	boolean run() {
		if (source == null) {
			listener.onError(null, ERROR_UNAVAILABLE);
			return false;
		}
		if (!source.startsWith("http://") && !source.startsWith("https://")) {
			listener.onResult(new TrackLookupResult(source));
			return true;
		}
		String username = null;
		try {
			URL url = new URL(source);
			if (url.getUserInfo() != null) {
				username = url.getUserInfo().split(":", 2)[0];
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("HEAD");
			try {
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
					listener.onError(username, ERROR_AUTHENTICATION_REQUIRED);
				} else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
					listener.onError(username, ERROR_REFUSED);
				} else if (code / 100 != 2) {
					listener.onError(username, ERROR_UNAVAILABLE);
				} else {
					listener.onResult(new TrackLookupResult(source));
					return true;
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			listener.onError(username, ERROR_CONNECTION);
		}
		return false;
	}
}
