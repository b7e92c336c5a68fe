/*
 * Starts the given intent from the given activity by calling that activity's startActivity.
 */
package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher {

	private ActivityLauncher() {
	}

	static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
