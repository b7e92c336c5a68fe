/*
 * Background service that reads a saved AudioCacheMap from the private file named in the FILENAME
 * extra, then reports the outcome by broadcast. The broadcast carries the file name back in both
 * outcomes, so receivers can match it to their request.
 */
package com.mivorio.dev113735.app407068;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the audio cache map from FILENAME in private storage; broadcasts LOADED with it as
 * AUDIO_CACHE, or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev113735.app407068.extra.FILENAME");
		// The action starts as ERROR and becomes LOADED only once the map is fully read, so any
		// IOException, including a missing file, ends in an ERROR broadcast.
		Intent broadcast = new Intent("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.ERROR");
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			AudioCacheMap cache = new AudioCacheMap(in);
			broadcast.setAction("com.mivorio.dev113735.app407068.AudioCacheLoader.broadcast.LOADED");
			broadcast.putExtra("com.mivorio.dev113735.app407068.extra.AUDIO_CACHE", cache);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev113735.app407068.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
