/*
 * Immutable track data; toString returns the title, which is the text ArrayAdapter rows display.
 */
package com.mivorio.dev113735.app407068;

/** One track of a playlist. */
final class AudioItem {

	final String title;
	final String source;
	final String description;
	final String type;

	AudioItem(String title, String source, String description, String type) {
		this.title = title;
		this.source = source;
		this.description = description;
		this.type = type;
	}

	@Override
	public String toString() {
		return title;
	}
}
