/*
 * Serves asset photos from an LRU cache held by each instance, and on a miss asks Glide to decode
 * the asset as a bitmap and report it through ImageLoadCallback. Each call to from makes a new
 * loader with an empty cache, so results are shared only by callers that hold the same instance,
 * as a PhotoHelper does.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads asset photos off the main thread through Glide, and keeps the latest ones it loaded.
 */
public final class ImageLoader
{
	private final Context context;
	/**
	 * Without a sizeOf override, LruCache counts entries, so this keeps the 32 most recently used
	 * drawables whatever their byte size.
	 */
	private final LruCache<String, BitmapDrawable> loaded = new LruCache<String, BitmapDrawable>(32);

	private ImageLoader(Context context) {
		this.context = context;
	}

	public static ImageLoader from(Context context) {
		// Holding the application context means the loader does not keep the passed activity
		// alive.
		return new ImageLoader(context.getApplicationContext());
	}

	/**
	 * Returns the asset's drawable at once when it was loaded before. Otherwise starts loading it
	 * and returns null; the callback gets the drawable on the main thread.
	 */
	public BitmapDrawable load(final String assetPath, final ImageLoadCallback callback) {
		BitmapDrawable drawable = loaded.get(assetPath);
		if (drawable != null)
			return drawable;

		// On a miss the caller gets null and the drawable comes through the callback; two misses
		// for the same path each start a load, and the later result replaces the cache entry.
		Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						BitmapDrawable result = new BitmapDrawable(context.getResources(), bitmap);
						loaded.put(assetPath, result);
						callback.onImageLoaded(result);
					}
				});
		return null;
	}
}
