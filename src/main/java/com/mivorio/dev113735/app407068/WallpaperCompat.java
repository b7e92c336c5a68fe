package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

final class WallpaperCompat {

	private WallpaperCompat() {
	}

	/** Whether the platform offers the "Set as" chooser for pictures. */
	static boolean isSetAsPreferred() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** Whether the system wallpaper picker can be opened. */
	static boolean hasFallbackHandler() {
		return new Intent(Intent.ACTION_SET_WALLPAPER)
				.resolveActivity(MivorioApplication.getAppContext().getPackageManager()) != null;
	}

	static void handleFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
