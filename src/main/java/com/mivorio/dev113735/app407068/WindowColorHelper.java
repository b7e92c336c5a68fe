package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.TypedArray;

final class WindowColorHelper {

	private WindowColorHelper() {
	}

	/** Returns the window background colour of the theme the activity runs with. */
	static int getWindowColor(Context context) {
		TypedArray a = context.obtainStyledAttributes(ThemeHelper.loadThemeId(context),
				new int[] { android.R.attr.windowBackground });
		int color = a.getColor(0, -1);
		a.recycle();
		return color;
	}
}
