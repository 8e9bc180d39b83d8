/*
 * Applies a finished load to its ImageView only while the view's tag still equals the path the
 * load was for, then clears the tag.
 */
package com.mivorio.dev908196.app1045993;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo in its view, unless the view has moved on to another photo meanwhile: the
 * view's tag names the path that it waits for.
 */
public class ImageLoadCallback
{
	private final ImageView view;
	private final String assetPath;

	public ImageLoadCallback(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
	}

	public void onImageLoaded(BitmapDrawable drawable) {
		if (assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			// With the tag cleared, a later delivery for the same path is dropped unless the view
			// has been tagged with that path again.
			view.setTag(null);
		}
	}
}
