/*
 * Background service that writes an AudioCacheMap, received as a parcel, into a private file and
 * reports the outcome by broadcast. MODE_PRIVATE replaces any earlier contents of the file.
 * Nothing is written unless both the map and a non-empty file name are present; in that case the
 * action stays ERROR, as it also does on any IOException. The file name is sent back in every
 * broadcast, even when it is null.
 */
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
		String fileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev113735.app407068.extra.AUDIO_CACHE");
		String action = "com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.ERROR";
		if (cache != null && fileName != null && fileName.length() > 0) {
			DataOutputStream out = null;
			try {
				out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
				cache.write(out);
				action = "com.mivorio.dev113735.app407068.AudioCacheSaver.broadcast.SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
