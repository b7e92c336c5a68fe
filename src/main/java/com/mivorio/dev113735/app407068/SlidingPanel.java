/*
 * A panel that slides in from below and back out when toggled through setOpen, with the animation
 * length read from the first styled attribute (300 ms by default). Opening pins it to the bottom
 * of a RelativeLayout parent and slides it up. Closing slides it down with a fade and hides it
 * when the animation ends, or hides it at once when not animated or not on screen. SavedState
 * carries one int through a Parcel.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean visible = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceAttrs.Styleable.SlidingPanel, 0, 0);
		
		duration = a.getInt(0, 300);
		
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	public final void setOpen(boolean open, boolean animated) {
		// Calls that repeat the current state do nothing, which keeps a running animation from
		// restarting.
		if (open == visible) {
			return;
		}
		
		boolean onScreen =getLocalVisibleRect(new Rect());
		
		Animation animation = null;
		AnimationSet set = new AnimationSet(true);
		
		visible = open;
		
		if (visible)
		{
			// RelativeLayout params align the panel to the parent's bottom, so the parent needs to
			// be a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			setLayoutParams(params);
			setVisibility(View.VISIBLE);
			
			if (animated) {
				// Starts one panel height below its resting place and moves up to 0.
				animation = new TranslateAnimation(0, 0, getHeight(), 0);

			}
			
		}
		else if (!animated || !onScreen) {
			setVisibility(View.GONE);
		} else {
			animation = new TranslateAnimation(0, 0, 0, getHeight());
			// hideListener sets GONE only after the slide ends, keeping the panel visible while it
			// moves.
			animation.setAnimationListener(hideListener);
			
			set.addAnimation(fadeAnimation);
		}
		
		if (animated && animation != null) {
			set.addAnimation(animation);
			set.setDuration(duration);
			set.setInterpolator(new AccelerateInterpolator(1.0f)); 
		
			startAnimation(set);
		}
	}
	
	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
	     @Override
	     public void onAnimationEnd(Animation animation) {
	         setVisibility(View.GONE);
	     }

	     @Override public void onAnimationRepeat(Animation animation) {}
	     @Override public void onAnimationStart(Animation animation) {}
	 };
	 
	 static class SavedState extends BaseSavedState
	 {
	        int value;

	        /**
	         * Reads the int after the superclass state, in the same order writeToParcel writes it.
	         */
	        private SavedState(Parcel in) {
	            super(in);
	            this.value = in.readInt();
	        }

	        @Override
	        public void writeToParcel(Parcel out, int flags) {
	            super.writeToParcel(out, flags);
	            out.writeInt(this.value);
	        }
	        
	        //required field that makes Parcelables from a Parcel
	        public static final Parcelable.Creator<SavedState> CREATOR =
	                new Parcelable.Creator<SavedState>() {
	            public SavedState createFromParcel(Parcel in) {
	                return new SavedState(in);
	            }
	            public SavedState[] newArray(int size) {
	                return new SavedState[size];
	            }
	        };  	 
	 }
}
