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
 * then DOWNLOADED, CANCELLED (the service was stopped) or ERROR with a message.
 */
public class FileDownloader extends IntentService {

	static final String EXTRA = "com.mivorio.dev113735.app407068.extra.";
	static final String BROADCAST = "com.mivorio.dev113735.app407068.FileDownloader.broadcast.";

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
		String from = intent.getStringExtra(EXTRA + "FROM_URI");
		String to = intent.getStringExtra(EXTRA + "TO_PATH");
		File target = new File(to);
		if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			broadcast("DOWNLOADED", intent, null);
			return;
		}
		File partial = new File(to + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
			String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			try {
				int code = connection.getResponseCode();
				if (code / 100 != 2) {
					throw new IOException("HTTP " + code + " for " + from);
				}
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				if (type != null && unacceptable != null
						&& unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
					throw new IOException("Unacceptable content type " + type + " for " + from);
				}
				broadcast("DOWNLOADING", intent, null);
				partial.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(partial));
				try {
					byte[] buffer = new byte[8192];
					for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			if (cancelled) {
				partial.delete();
				broadcast("CANCELLED", intent, null);
			} else if (partial.renameTo(target) || (target.delete() && partial.renameTo(target))) {
				broadcast("DOWNLOADED", intent, null);
			} else {
				throw new IOException("Unable to move " + partial + " to " + target);
			}
		} catch (IOException e) {
			partial.delete();
			broadcast("ERROR", intent, e.getMessage());
		}
	}

	private void broadcast(String what, Intent request, String errorMessage) {
		Intent intent = new Intent(BROADCAST + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
		intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		if (errorMessage != null) {
			intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(intent);
	}
}
