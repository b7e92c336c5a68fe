/*
 * Holds a playlist's metadata and tracks, plus two helpers that produce one. PlaylistFile writes a
 * playlist into a versioned binary stream and reads it back from a private file. Another thread
 * can set its state to CLOSED to stop a read between tracks. PlaylistExpander turns parallel
 * arrays of files, titles, comments and types into tracks, fetching m3u and pls lists over HTTP.
 * Its cancel() may be called from another thread and disconnects the open connection.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A named list of tracks, with the file it is saved in and the expander that builds it. */
final class Playlist {

	String id;
	String name;
	String description;
	String author;
	String copyright;
	String imageUrl;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The playlist that the file has read. */
	Playlist(PlaylistFile file, Context context) {
		// Needs a file that holds a playlist, either one given to its constructor or one produced
		// by a completed read().
		this(file.playlist.id, file.playlist.name);
		description = file.playlist.description;
		author = file.playlist.author;
		copyright = file.playlist.copyright;
		imageUrl = file.playlist.imageUrl;
		tracks.addAll(file.playlist.tracks);
	}

	/** A playlist in the app's private files, with the time it was written. */
	static final class PlaylistFile {

		enum FileState { NEW, OPEN_FOR_READING, READ, OPEN_FOR_WRITING, WRITTEN, CLOSED, FAILED }

		/**
		 * Written first and checked first on read. Any other number is rejected, so a layout
		 * change needs a new value.
		 */
		private static final int VERSION = 1;

		/** Set to CLOSED from another thread to stop a read. */
		volatile FileState state = FileState.NEW;
		long timestamp;
		private Playlist playlist;
		private volatile boolean cancelled;

		PlaylistFile() {
		}

		PlaylistFile(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * The layout is int version, long timestamp, six optional strings, int track count, then
		 * four optional strings per track. read() must consume them in exactly this order.
		 */
		void write(DataOutputStream out) throws IOException {
			timestamp = System.currentTimeMillis();
			out.writeInt(VERSION);
			out.writeLong(timestamp);
			for (String s : new String[] { playlist.id, playlist.name, playlist.description, playlist.author,
					playlist.copyright, playlist.imageUrl }) {
				writeString(out, s);
			}
			out.writeInt(playlist.tracks.size());
			for (AudioItem track : playlist.tracks) {
				writeString(out, track.title);
				writeString(out, track.source);
				writeString(out, track.description);
				writeString(out, track.type);
			}
		}

		/** Reads the file; a missing file throws FileNotFoundException. */
		void read(Context context, String filename) throws IOException {
			// openFileInput sits outside the try. A missing file therefore throws before the catch
			// and leaves state at OPEN_FOR_READING rather than FAILED.
			state = FileState.OPEN_FOR_READING;
			DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
			try {
				if (in.readInt() != VERSION) {
					throw new IOException("Unknown playlist file version");
				}
				timestamp = in.readLong();
				// Arguments are evaluated left to right, so id is read before name, matching
				// write(). The same holds for the four track strings below.
				Playlist read = new Playlist(readString(in), readString(in));
				read.description = readString(in);
				read.author = readString(in);
				read.copyright = readString(in);
				read.imageUrl = readString(in);
				for (int i = in.readInt(); i > 0; i--) {
					// Checked before each track. On CLOSED the read returns early, isCancelled()
					// turns true and the finally still closes the stream.
					if (state == FileState.CLOSED) {
						cancelled = true;
						return;
					}
					read.tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
				}
				// Assigned only after every track is read, so a failed or stopped read keeps the
				// earlier playlist.
				playlist = read;
				state = FileState.READ;
			} catch (IOException e) {
				state = FileState.FAILED;
				throw e;
			} finally {
				in.close();
			}
		}

		boolean isCancelled() {
			return cancelled;
		}

		private static void writeString(DataOutputStream out, String s) throws IOException {
			// A presence flag precedes each string, so null survives the round trip. writeUTF
			// rejects text whose encoding exceeds 65535 bytes.
			out.writeBoolean(s != null);
			if (s != null) {
				out.writeUTF(s);
			}
		}

		private static String readString(DataInputStream in) throws IOException {
			return in.readBoolean() ? in.readUTF() : null;
		}
	}

	/**
	 * Builds a playlist from track arrays: a track whose type names a remote playlist (m3u or pls)
	 * is fetched and each of its entries becomes a track.
	 */
	static final class PlaylistExpander {

		enum State { IDLE, CONNECTED, READING, EXPANDED, FAILED, CANCELLED }

		volatile State state = State.IDLE;
		String description;
		String author;
		String copyright;
		String imageUrl;
		private final String id;
		private final String name;
		private String[] files;
		private String[] titles;
		private String[] comments;
		private String[] trackTypes;
		private volatile boolean cancelled;
		/**
		 * Volatile so cancel() on another thread sees the connection that fetch() opened.
		 */
		private volatile HttpURLConnection connection;

		PlaylistExpander(String id, String name) {
			this.id = id;
			this.name = name;
		}

		PlaylistExpander setTracks(String[] files, String[] titles, String[] comments, String[] trackTypes) {
			this.files = files;
			this.titles = titles;
			this.comments = comments;
			this.trackTypes = trackTypes;
			return this;
		}

		/** Returns the new playlist, or null when it was cancelled or a remote playlist failed. */
		Playlist expand() {
			Playlist playlist = new Playlist(id, name);
			playlist.description = description;
			playlist.author = author;
			playlist.copyright = copyright;
			playlist.imageUrl = imageUrl;
			try {
				// titles, comments and trackTypes are indexed like files, so each must be at least
				// as long.
				for (int i = 0; i < files.length && !cancelled; i++) {
					String type = trackTypes[i];
					// Types compare case-insensitively: "M3U" is fetched as m3u. Any other type,
					// including null, becomes one track with the file as its source.
					if ("m3u".equalsIgnoreCase(type) || "pls".equalsIgnoreCase(type)) {
						fetch(files[i], "pls".equalsIgnoreCase(type), titles[i], comments[i], playlist.tracks);
					} else {
						playlist.tracks.add(new AudioItem(titles[i], files[i], comments[i], type));
					}
				}
			} catch (IOException e) {
				// After cancel(), an IOException comes from the disconnect, so it falls through to
				// CANCELLED instead of FAILED.
				if (!cancelled) {
					state = State.FAILED;
					return null;
				}
			} catch (RuntimeException e) {
				// A connection that cancel() has disconnected may throw anything.
				if (!cancelled) {
					throw e;
				}
			}
			if (cancelled) {
				state = State.CANCELLED;
				return null;
			}
			state = State.EXPANDED;
			return playlist;
		}

		private void fetch(String url, boolean pls, String title, String comment, List<AudioItem> tracks)
				throws IOException {
			connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.connect();
				state = State.CONNECTED;
				if (connection.getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				state = State.READING;
				Map<String, String> sources = new LinkedHashMap<String, String>();
				Map<String, String> names = new HashMap<String, String>();
				String entryTitle = null;
				for (String line; !cancelled && (line = reader.readLine()) != null;) {
					line = line.trim();
					int eq = line.indexOf('=');
					String key = eq > 0 ? line.substring(0, eq).toLowerCase(Locale.US) : "";
					if (pls && key.startsWith("file")) {
						sources.put(key.substring(4), line.substring(eq + 1));
					} else if (pls && key.startsWith("title")) {
						names.put(key.substring(5), line.substring(eq + 1));
					} else if (!pls && line.startsWith("#EXTINF:")) {
						// "#EXTINF:123,Artist - Song" names the next URL line "Artist - Song".
						// Without a comma the name is null.
						entryTitle = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1) : null;
					} else if (!pls && line.length() > 0 && !line.startsWith("#")) {
						// m3u entries are keyed by position ("0", "1", …) so both formats share
						// the maps. The LinkedHashMap keeps entries in the order met.
						String number = String.valueOf(sources.size());
						sources.put(number, line);
						names.put(number, entryTitle);
						entryTitle = null;
					}
				}
				for (Map.Entry<String, String> entry : sources.entrySet()) {
					String entryName = names.get(entry.getKey());
					// An empty or missing entry name falls back to the source track's title. Every
					// entry shares its comment and gets a null type.
					tracks.add(new AudioItem(entryName != null && entryName.length() > 0 ? entryName : title,
							entry.getValue(), comment, null));
				}
			} finally {
				connection.disconnect();
			}
		}

		void cancel() {
			cancelled = true;
			// Read once into a local because fetch() may replace the field meanwhile.
			// Disconnecting makes a blocked read return or throw.
			HttpURLConnection open = connection;
			if (open != null) {
				open.disconnect();
			}
		}

		boolean isCancelled() {
			return cancelled;
		}
	}
}
