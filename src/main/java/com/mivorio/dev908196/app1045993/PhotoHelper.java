/*
 * Binds asset photos to ImageViews through one ImageLoader, tagging each view with its path so
 * that only the latest request for a view is shown.
 */
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows the pager's photos, loaded through one ImageLoader for the screen.
 */
public final class PhotoHelper
{
	private final ImageLoader imageLoader;

	private PhotoHelper(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public static PhotoHelper create(Activity activity) {
		return new PhotoHelper(ImageLoader.from(activity));
	}

	/** Shows the asset in the view: at once when it is loaded, else once it is. */
	public void showPhoto(ImageView view, String assetPath) {
		ImageLoadCallback callback = new ImageLoadCallback(view, assetPath);
		// The tag is set before loading so that an asynchronous result can be matched to it, and a
		// cache hit goes through the same callback, which also clears the tag.
		view.setTag(assetPath);
		BitmapDrawable drawable = imageLoader.load(assetPath, callback);
		if (drawable != null)
			callback.onImageLoaded(drawable);
	}
}
