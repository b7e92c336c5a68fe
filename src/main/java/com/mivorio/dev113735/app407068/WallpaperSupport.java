/*
 * Static helpers: one checks whether the app may set a wallpaper, the other opens a URL in
 * whatever app handles it.
 */
package com.mivorio.dev113735.app407068;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/** True when this device does not let the app set a wallpaper. */
	static boolean isDisabled() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
		// A null manager, no wallpaper support, or a policy forbidding it all count as disabled.
		return manager == null || !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
	}

	static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
