/*
 * An ImageView that can size itself to its drawable's aspect ratio, optionally capped by a
 * fraction of a chosen ancestor's size. The constructor reads four styled attributes into final
 * fields once. On each measure pass, onMeasure first shrinks the available content box toward the
 * ancestor limit. It then derives an EXACTLY spec from the drawable's intrinsic size and hands it
 * to ImageView.onMeasure. Without a drawable, or when no adjust bit is set, measuring is left
 * entirely to ImageView.
 */
package com.mivorio.dev113735.app407068;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Used to force aspect ratio of image properly
 */
public class AspectRatioImageView extends ImageView {

	/**
	 * Set from bit 1 of attribute 0. When set on its own, the incoming width spec is kept and the
	 * height is derived from it.
	 */
	private final boolean adjustWidth;
	/**
	 * Set from bit 2 of the same attribute. When set on its own, the height spec is kept and the
	 * width is derived; a flag value of 3 sets both.
	 */
	private final boolean adjustHeight;
	/**
	 * Id of the ancestor used as a size limit. It is -1 when the attribute is absent, which turns
	 * the limit off.
	 */
	private final int ratioParentId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.AspectRatioImageView, defStyle, 0);
		// We read the information from the attributes
		// Accordingly to what the user set in its layout file
		adjustWidth = (a.getInt(0, 0) & 1) == 1; // Adjust width bit flag
		adjustHeight = (a.getInt(0, 0) & 2) == 2; // Adjust height bit flag
		ratioParentId = a.getResourceId(1, -1);
		widthRatio = a.getFloat(2, 1);
		heightRatio = a.getFloat(3, 1);
		// The values are already copied into fields, and the TypedArray must not be read after it
		// is recycled.
		a.recycle();
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		final int origWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		final int origHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		final int horizontalPadding = getPaddingLeft() + getPaddingRight();
		final int verticalPadding = getPaddingTop() + getPaddingBottom();
		
		double drawableWidth = 0;
		double drawableHeight = 0;
		
		// Origin size of ImageView
		double width = View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
		// Available content box with padding removed. It can be zero under UNSPECIFIED, and
		// negative if the padding exceeds the given size.
		double height = View.MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
        
        // if ratio attributes are set..try it
        if (ratioParentId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
        	// look for parent for relative size
        	View parent = (View)getParent();
        	// Walks up the view tree to the first ancestor whose id is ratioParentId. If none
        	// matches up to the root, whose parent is not a View, the size is left as it was.
        	while (parent != null) {
        		if (parent.getId() == ratioParentId) {
        			ViewGroup.LayoutParams pLayoutParams = parent.getLayoutParams();
        			if (pLayoutParams != null) {
        				double parentWidth;
        				// A positive layout size is a fixed pixel value. MATCH_PARENT and
        				// WRAP_CONTENT are negative, so the ancestor's last measured size is used
        				// instead, which is 0 before its first measure.
        				if (pLayoutParams.width > 0) {
        					parentWidth = pLayoutParams.width * widthRatio - horizontalPadding;
        				} else {
        					parentWidth = parent.getMeasuredWidth() * widthRatio - horizontalPadding;
        				}
        				double parentHeight;
        				if (pLayoutParams.height > 0) {
        					parentHeight = pLayoutParams.height * heightRatio - verticalPadding;
        				} else {
        					parentHeight = parent.getMeasuredHeight() * heightRatio - verticalPadding;
        				}
        				// limit to the parent-relative size when it is set and smaller
        				if (parentHeight > 0 && height > parentHeight) {
        					height = parentHeight;
        				}
        				if (parentWidth > 0 && width > parentWidth) {
        					width = parentWidth;
        				}
        			}
        			// Stops at the first ancestor with a matching id, even when it has no layout
        			// params.
        			break;
        		}
        		parent = parent.getParent() instanceof View ? (View)parent.getParent() : null;
        	}
        }

        final Drawable d = this.getDrawable();
		
        if (d != null) {
		    if (adjustWidth && adjustHeight) {
				drawableWidth = d.getIntrinsicWidth();
				drawableHeight = d.getIntrinsicHeight();
				if (drawableWidth > 0 && drawableHeight > 0) {
					double widthScale = width / drawableWidth;
					double heightScale = height / drawableHeight;
					// The smaller scale keeps the whole drawable inside the box. For a 300x400 box
					// and a 100x50 drawable the scales are 3 and 8, so it measures 300x150 plus
					// padding; adding 0.5 before the int cast rounds to nearest.
					double scale = Math.min(Math.abs(widthScale), Math.abs(heightScale));
					super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(drawableWidth * scale + 0.5) + horizontalPadding, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec((int)(drawableHeight * scale + 0.5) + verticalPadding, View.MeasureSpec.EXACTLY));
				} else {
					// Intrinsic size is -1 for drawables without one, such as colors, so
					// ImageView's own measuring is used.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
		    } else if (adjustWidth) {
				drawableWidth = d.getIntrinsicWidth();
				if (drawableWidth > 0) {
					drawableHeight = d.getIntrinsicHeight();
					// Height is width * drawableHeight / drawableWidth, rounded. A 200px width
					// with a 100x50 drawable gives 100 plus vertical padding.
					super.onMeasure(widthMeasureSpec,
							View.MeasureSpec.makeMeasureSpec((int)(((width * drawableHeight) / drawableWidth) + 0.5) + verticalPadding, View.MeasureSpec.EXACTLY));

				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
		    } else if (adjustHeight) {
				drawableHeight = d.getIntrinsicHeight();
				if (drawableHeight > 0) {
					drawableWidth = d.getIntrinsicWidth();
					// Mirror of the case above: width is height * drawableWidth / drawableHeight,
					// rounded, and the height spec passes through unchanged.
					super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(((height * drawableWidth) / drawableHeight) + 0.5) + horizontalPadding, View.MeasureSpec.EXACTLY),
							heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
		    } else {
		    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		    }
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
    }
}
