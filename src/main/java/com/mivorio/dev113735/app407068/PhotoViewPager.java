package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the photo viewer. */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
