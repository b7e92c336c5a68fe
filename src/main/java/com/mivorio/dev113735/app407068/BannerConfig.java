/*
 * Holds banner position constants and a check of the system animator duration scale, which is read
 * with a default of 1 when it is unset.
 */
package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.provider.Settings;

final class BannerConfig {

	private BannerConfig() {
	}

	static final class Position {
		static final int TOP = 0;
		static final int BOTTOM = 1;
	}

	static final class Animations {
		/** True unless the system animation scale is set to 0. */
		static boolean areEnabled(Activity activity) {
			return Settings.Global.getFloat(activity.getContentResolver(),
					Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
		}
	}
}
