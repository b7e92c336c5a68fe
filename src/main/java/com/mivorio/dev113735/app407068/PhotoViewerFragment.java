/*
 * Builds one photo page from its arguments Bundle. newInstance stores the path, title, caption and
 * caption visibility there, and onCreateView reads them back. onCreateView asks the
 * PhotoStateStore for the photo, showing it at once if cached or later through a ThumbnailTask.
 * setCaptionsVisible writes the new choice back into the arguments, so a rebuilt view shows the
 * same state.
 */
package com.mivorio.dev113735.app407068;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/** One page of the photo viewer: the photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {

	private static final String ASSET_PATH = "asset_path";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captions_visible";

	/**
	 * Set by newInstance as a plain field, not an argument, so it is null when the system
	 * recreates the fragment. onCreateView then fetches the process's instance.
	 */
	private PhotoStateStore store;
	/**
	 * Null until onCreateView has run, which is why setCaptionsVisible checks it.
	 */
	private View captionViews;

	static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, PhotoStateStore store) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.store = store;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
		Bundle args = getArguments();
		String assetPath = args.getString(ASSET_PATH);
		ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// The tag lets ThumbnailTask drop a photo that arrives after this view was bound to
		// another path.
		photo.setTag(assetPath);
		if (store == null) {
			store = PhotoStateStore.getInstance(inflater.getContext());
		}
		BitmapDrawable drawable = store.loadDrawable(assetPath, new ThumbnailTask(photo, assetPath));
		// Null means decoding has started, and the task sets the image when it finishes.
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}
		registerForContextMenu(photo);
		((TextView) page.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
		((TextView) page.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
		captionViews = page.findViewById(R.id.photo_captions);
		captionViews.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
		return page;
	}

	/** Shows or hides the title and caption; with showDialog, also says which. */
	public void setCaptionsVisible(boolean visible, boolean showDialog) {
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		if (captionViews != null) {
			captionViews.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// The toast needs an attached activity. A detached fragment only records the new state.
		if (showDialog && getActivity() != null) {
			Toast.makeText(getActivity(), visible ? R.string.captions_shown : R.string.captions_hidden,
					Toast.LENGTH_SHORT).show();
		}
	}
}
