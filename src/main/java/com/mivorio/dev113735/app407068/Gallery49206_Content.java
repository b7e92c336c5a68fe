package com.mivorio.dev113735.app407068;

/**
 * The photo viewer of Gallery49206: the same screen as Gallery49187_Content, over this gallery's
 * photos, titles and captions.
 */
public class Gallery49206_Content extends Gallery49187_Content {

	@Override
	protected int getPhotoFilesResId() {
		return R.array.Gallery49206_photo_files;
	}

	@Override
	protected int getPhotoTitlesResId() {
		return R.array.Gallery49206_photo_titles;
	}

	@Override
	protected int getPhotoCaptionsResId() {
		return R.array.Gallery49206_photo_captions;
	}

	@Override
	protected String getAssetFolder() {
		return "Gallery49206/gallery_407068_113735_49206/";
	}

	@Override
	protected int getTitleResId() {
		return R.string.Gallery49206_activity_title;
	}
}
