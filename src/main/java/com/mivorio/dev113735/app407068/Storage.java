package com.mivorio.dev113735.app407068;

import android.os.Environment;

final class Storage {

	private Storage() {
	}

	/** True when external storage is mounted for reading and writing. */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
