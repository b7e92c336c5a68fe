package com.mivorio.dev113735.app407068;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo into its view, unless the view has since been bound to another photo (its
 * tag no longer holds this path).
 */
final class ThumbnailTask {

	private final ImageView view;
	private final String path;

	ThumbnailTask(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	void onLoaded(BitmapDrawable drawable) {
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
