/*
 * Base class for banners whose subclasses supply a layout id, a canShow check and an inflation
 * hook. show inflates the layout, adds it to the parent and, for TOP or BOTTOM gravity with
 * animations enabled, schedules a 500 ms slide off screen 20 seconds later. It returns true only
 * when a view was added.
 */
package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInBanner {

    boolean shown = false;
    private boolean dismissed = false;
    BannerCallback callback;
    
    public boolean show(Activity activity, ViewGroup parent, final int gravity)
    {
    	if (activity == null || parent == null)
    	{
    		return false;
    	}

        boolean result = false;
        LayoutInflater inflater = activity.getLayoutInflater();

        int layoutId = getLayoutId();
        View view = null;

        if (canShow() && inflater != null) {
            // Inflating with a null root leaves the root's layout_ attributes unapplied, so
            // addView gives the view the parent's default parameters; the boolean from
            // onViewInflated is ignored.
            view = inflater.inflate(layoutId, null);
		    if (view != null) {
		        onViewInflated(activity, view);
		    }
		}

		if (view != null)
		{
		    parent.addView(view);

		    switch (gravity) {
		        case BannerConfig.Position.BOTTOM:
		            if (BannerConfig.Animations.areEnabled(activity)) {
		                // Wait for the timeout, then slide the banner off screen
		                Handler h = new Handler();
		                // Y moves from 0 to 1 times the view's own height, sliding it down past
		                // its bottom edge.
		                TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
		                		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		                slide.setDuration(500);
		                slide.setInterpolator(new AccelerateInterpolator(1.0f));
		                slide.setAnimationListener(new HideOnAnimationEnd(view));
		                h.postDelayed(new StartAnimationRunnable(view, slide), 20000);
		            }
		            break;
		        case BannerConfig.Position.TOP:
		        	if (BannerConfig.Animations.areEnabled(activity))
		            {
			            // Now wait for timeout before moving back up offscreen
			            Handler h = new Handler();
			            // Here the end Y is -1 times the height, so the banner slides upward
			            // instead.
			            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			            		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			            slide.setDuration(500);
			            slide.setInterpolator(new AccelerateInterpolator(1.0f));
			            slide.setAnimationListener(new HideOnAnimationEnd(view));
			            h.postDelayed(new StartAnimationRunnable(view, slide), 20000);
		            }
		            break;
		        // Other gravity values leave the banner in place with no timed removal.
		        default:
		            break;
		    }
		    result = true;
		}

        return result;
    }

    protected abstract int getLayoutId();
    protected abstract boolean canShow();
    protected abstract boolean onViewInflated(Activity activity, View view);
    
    protected void onAttach(Activity activity) {
        // By default do nothing
    }

}
