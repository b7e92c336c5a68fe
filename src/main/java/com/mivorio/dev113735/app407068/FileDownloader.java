/*
 * Each download request runs on the IntentService worker thread, one at a time. It opens the
 * connection, checks the status and content type, streams the body into TO_PATH plus ".part", then
 * renames that over the target. The cancelled flag is written by onDestroy on the main thread and
 * read by the copy loop. Every outcome goes through broadcast(), which copies the request's URI,
 * path and AUTOPLAY flag so a receiver can match the reply to its request.
 */
package com.mivorio.dev113735.app407068;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH through a partial file beside it, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED (the service was stopped) or ERROR with a message. The caller decides
 * whether an existing file is reused; a file at TO_PATH is replaced only once the new copy is whole.
 */
public class FileDownloader extends IntentService {

	/**
	 * Volatile because onDestroy sets it on the main thread while the worker reads it. The check
	 * runs before each read, so a stopped copy ends after the chunk in hand.
	 */
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String from = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI");
		String to = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.TO_PATH");
		File target = new File(to);
		File partial = new File(to + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
			String accept = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			try {
				int code = connection.getResponseCode();
				// Any status outside 200–299 is an error: 304 gives 3 and 404 gives 4, and both
				// are reported as ERROR.
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " for " + from);
				}
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev113735.app407068.extra.UNACCEPTABLE_MIME_TYPES");
				// Only the media type before any parameters is compared, lowercased. "Text/HTML;
				// charset=UTF-8" becomes "text/html", so list entries must be lowercase to match.
				if (type != null && unacceptable != null
						&& unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
					throw new IOException("Unacceptable content type " + type + " for " + from);
				}
				// DOWNLOADING is sent only after the status and type checks pass, so a response
				// rejected up front never announces itself.
				broadcast("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADING", intent, null);
				// The result of mkdirs is not checked. If the folder can't be made, the
				// FileOutputStream below throws an IOException instead.
				partial.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(partial));
				try {
					byte[] buffer = new byte[8192];
					for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Closing the buffered stream flushes its last bytes into the partial file
					// before the rename below.
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			// A stopped transfer leaves a truncated partial file. It is deleted and never moved
			// over the target.
			if (cancelled) {
				partial.delete();
				broadcast("com.mivorio.dev113735.app407068.FileDownloader.broadcast.CANCELLED", intent, null);
			} else if (partial.renameTo(target) || (target.delete() && partial.renameTo(target))) {
				broadcast("com.mivorio.dev113735.app407068.FileDownloader.broadcast.DOWNLOADED", intent, null);
			} else {
				throw new IOException("Unable to move " + partial + " to " + target);
			}
		} catch (IOException e) {
			// Any IOException drops the partial file, including the one thrown above for a failed
			// move.
			partial.delete();
			broadcast("com.mivorio.dev113735.app407068.FileDownloader.broadcast.ERROR", intent, e.getMessage());
		}
	}

	/**
	 * ERROR_MESSAGE is added only for a non-null message, so an exception without a message gives
	 * an ERROR broadcast lacking that extra.
	 */
	private void broadcast(String action, Intent request, String errorMessage) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev113735.app407068.extra.FROM_URI", request.getStringExtra("com.mivorio.dev113735.app407068.extra.FROM_URI"));
		intent.putExtra("com.mivorio.dev113735.app407068.extra.TO_PATH", request.getStringExtra("com.mivorio.dev113735.app407068.extra.TO_PATH"));
		intent.putExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", request.getBooleanExtra("com.mivorio.dev113735.app407068.extra.AUTOPLAY", false));
		if (errorMessage != null) {
			intent.putExtra("com.mivorio.dev113735.app407068.extra.ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(intent);
	}
}
