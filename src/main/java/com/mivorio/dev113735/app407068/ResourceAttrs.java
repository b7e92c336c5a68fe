package com.mivorio.dev113735.app407068;

/**
 * Attribute id arrays of the app's custom views, in the index order their code reads; the ids
 * ascend, as obtainStyledAttributes needs.
 */
final class ResourceAttrs {

	private ResourceAttrs() {
	}

	static final class Styleable {
		/** 0: tint colour or colour state list. */
		static final int[] TintableImageView = { R.attr.tintColor };
		/** 0: slide duration in ms. */
		static final int[] SlidingPanel = { R.attr.slideDuration };
		/** 0: adjust flags, 1: ratio parent id, 2: width ratio, 3: height ratio. */
		static final int[] AspectRatioImageView = { R.attr.adjust, R.attr.ratioParent, R.attr.widthRatio,
				R.attr.heightRatio };
	}
}
