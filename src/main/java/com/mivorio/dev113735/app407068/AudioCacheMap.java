/*
 * Keeps cache entries keyed by source uri in insertion order, and serialises them in one binary
 * format used for both the private file and parcels. Setters create an entry on first use, while
 * getters return a fresh empty item for an unknown key, so reading never adds entries. Only
 * setStatus notifies the listener, and only when the status actually changes.
 */
package com.mivorio.dev113735.app407068;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivorio.dev113735.app407068.CacheItem.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache in memory: items by source uri, with files kept in the app's external cache
 * folder. A status change tells the listener. It travels between services as a Parcelable and is
 * stored with write/read.
 */
final class AudioCacheMap implements CacheStore, Parcelable {

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * LinkedHashMap keeps insertion order, so write() stores entries in the order they were first
	 * set.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	AudioCacheMap() {
	}

	/** Reads a map that write() stored. */
	AudioCacheMap(DataInputStream in) throws IOException {
		// The stored count drives the loop, so a zero or negative count gives an empty map; the
		// field order must match write() exactly.
		for (int i = in.readInt(); i > 0; i--) {
			CacheItem item = new CacheItem();
			String uri = in.readUTF();
			item.path = in.readUTF();
			// valueOf throws IllegalArgumentException for a name no longer in the enum, for
			// example after a constant is renamed.
			item.status = Status.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.downloaded = in.readBoolean();
			items.put(uri, item);
		}
	}

	void write(DataOutputStream out) throws IOException {
		// Layout: the entry count, then for each entry its uri, path, status name, progress and
		// downloaded flag. writeUTF throws NullPointerException for a null path.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.downloaded);
		}
	}

	/**
	 * A lookup that inserts when the uri is missing; every setter uses it, so updating a new uri
	 * creates its entry.
	 */
	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String fileName) {
		CacheItem item = items.get(fileName);
		// An unknown uri gets a new empty item on each call, so changes made to that item are not
		// stored.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		// A subfolder named audio in the app's external cache folder; the folder is not created
		// here.
		return new File(MivorioApplication.getAppContext().getExternalCacheDir(), "audio").getAbsolutePath();
	}

	@Override
	public void setProgress(String fileName, int progress) {
		item(fileName).progress = progress;
	}

	@Override
	public void setProgressStatus(String fileName, int progress, Status status) {
		setProgress(fileName, progress);
		setStatus(fileName, status);
	}

	@Override
	public void setStatus(String fileName, Status status) {
		CacheItem item = item(fileName);
		// Setting the same status again does nothing, so the listener hears only real changes.
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(fileName, status);
			}
		}
	}

	@Override
	public void setPath(String fileName, String path) {
		item(fileName).path = path;
	}

	@Override
	public void setDownloaded(String fileName, boolean downloaded) {
		item(fileName).downloaded = downloaded;
	}

	@Override
	public boolean hasItem(String fileName) {
		return items.containsKey(fileName);
	}

	@Override
	public boolean isSaved(String fileName) {
		return getItem(fileName).downloaded;
	}

	@Override
	public Status getStatus(String fileName) {
		return getItem(fileName).status;
	}

	@Override
	public String getPath(String fileName) {
		return getItem(fileName).path;
	}

	/** The file a download is written to until it is complete. */
	@Override
	public String getPartialPath(String fileName) {
		String path = getPath(fileName);
		// An empty stored path means none was set, so the path is derived from the uri instead;
		// for example, a stored "/c/a.mp3" gives "/c/a.mp3.part".
		return (path.length() > 0 ? path : makePath(fileName)) + ".part";
	}

	/** A file in the cache folder, named after the uri's last segment and its hash. */
	@Override
	public String makePath(String fileName) {
		// Keeps the text after the last slash and replaces each character other than a letter,
		// digit, dot, underscore or dash with an underscore, so ".../my song.mp3" becomes
		// "my_song.mp3". The hex hash of the whole uri is prefixed so that same-named files from
		// different uris get different paths unless their hashes collide.
		String name = fileName.substring(fileName.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirPath(), Integer.toHexString(fileName.hashCode()) + "_" + name).getAbsolutePath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel reuses the file format as one byte array; write() declares IOException, which
		// is rethrown unchecked because writeToParcel cannot throw it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				// Reads the byte array from writeToParcel back through the stream constructor.
				return new AudioCacheMap(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
