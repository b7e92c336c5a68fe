package com.mivorio.dev113735.app407068;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files in the background and tells the callback on the main thread whether all went. */
final class FileDeleter extends AsyncTask<String, Void, Boolean> {

	interface Callback {
		void onResult(boolean success);
	}

	private final Callback callback;

	FileDeleter(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean success = true;
		for (String path : paths) {
			success &= new File(path).delete();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		callback.onResult(success);
	}
}
