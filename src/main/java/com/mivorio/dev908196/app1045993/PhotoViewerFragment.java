/*
 * Builds a page from its argument bundle: it shows the photo through a PhotoHelper, registers the
 * photo for the activity's context menu, and sets the title, the caption and the caption
 * visibility. The helper lives only in a field, so pages made by newInstance share the one passed
 * in, while pages rebuilt by the fragment manager make their own. setCaptionsVisible writes the
 * arguments first, so a page whose view is gone picks up the latest state when onCreateView runs
 * again.
 */
package com.mivorio.dev908196.app1045993;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, its title and its caption. The caption state lives in
 * the arguments, so it is saved and restored with the page.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	private PhotoHelper helper;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, PhotoHelper helper) {
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		// The helper is stored as a field rather than an argument because PhotoHelper cannot be
		// put in a Bundle.
		fragment.helper = helper;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_page, container, false);
		Bundle args = getArguments();

		// A page that the fragment manager restored was not handed a helper.
		if (helper == null)
			helper = PhotoHelper.create(getActivity());
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		helper.showPhoto(photo, args.getString(ARG_PATH));
		// A long press on the photo opens the activity's context menu.
		getActivity().registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that setCaptionsVisible stops touching a view that is no longer shown.
		captionPanel = null;
	}

	/** Shows or hides the title and caption, fading them when animate is true. */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (captionPanel == null)
			return;
		if (animate)
			captionPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					visible ? android.R.anim.fade_in : android.R.anim.fade_out));
		captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
