/*
 * Wraps startAnimation in a Runnable so it can be posted and start the animation later, on
 * whichever thread runs it.
 */
package com.mivorio.dev113735.app407068;

import android.view.View;
import android.view.animation.Animation;

/** Starts the animation on the view when run. */
final class StartAnimationRunnable implements Runnable {

	private final View view;
	private final Animation animation;

	StartAnimationRunnable(View view, Animation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}
}
