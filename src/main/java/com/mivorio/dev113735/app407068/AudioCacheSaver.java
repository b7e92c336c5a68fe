package com.mivorio.dev113735.app407068;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the AUDIO_CACHE map to FILENAME in private storage; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(FileDownloader.EXTRA + "FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra(FileDownloader.EXTRA + "AUDIO_CACHE");
		String result = "ERROR";
		if (cache != null && fileName != null && fileName.length() > 0) {
			try (DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
				cache.write(out);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent("com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(FileDownloader.EXTRA + "FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
