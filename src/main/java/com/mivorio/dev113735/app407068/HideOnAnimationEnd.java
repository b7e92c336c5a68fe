/*
 * Sets a view to GONE when its animation finishes, so an exit animation leaves no space behind.
 * The repeat and start callbacks do nothing.
 */
package com.mivorio.dev113735.app407068;

import android.view.View;
import android.view.animation.Animation;

/** Hides the view once its animation ends. */
final class HideOnAnimationEnd implements Animation.AnimationListener {

	private final View view;

	HideOnAnimationEnd(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
