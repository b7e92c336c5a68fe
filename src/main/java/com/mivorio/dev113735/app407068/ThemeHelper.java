package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

final class ThemeHelper {

	private ThemeHelper() {
	}

	/** Returns the theme resource id the activity (or else the application) runs with. */
	static int loadThemeId(Context context) {
		if (context instanceof Activity) {
			try {
				return context.getPackageManager()
						.getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
				// fall back to the application's theme
			}
		}
		return context.getApplicationInfo().theme;
	}
}
