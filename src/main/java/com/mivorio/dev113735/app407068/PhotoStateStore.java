package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process's photo loader: decodes asset photos in the background and keeps them in a memory
 * cache, handing each to its ThumbnailTask on the main thread.
 */
final class PhotoStateStore {

	private static PhotoStateStore instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final LruCache<String, BitmapDrawable> cache =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return value.getBitmap().getByteCount();
				}
			};

	private PhotoStateStore(Context context) {
		this.context = context;
	}

	static synchronized PhotoStateStore getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new PhotoStateStore(appContext);
		}
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset, or null after starting to decode it; the task then
	 * gets the drawable on the main thread.
	 */
	BitmapDrawable loadDrawable(final String assetPath, final ThumbnailTask task) {
		BitmapDrawable cached = cache.get(assetPath);
		if (cached != null) {
			return cached;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable = decode(assetPath);
				if (drawable != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							cache.put(assetPath, drawable);
							if (task != null) {
								task.onLoaded(drawable);
							}
						}
					});
				}
			}
		});
		return null;
	}

	private BitmapDrawable decode(String assetPath) {
		AssetManager assets = context.getAssets();
		InputStream in = null;
		try {
			in = assets.open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
