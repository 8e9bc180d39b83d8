/*
 * Below Android M the check short-circuits to false, so isWallpaperSupported, which those
 * platforms lack, is called only from M on.
 */
package com.mivorio.dev908196.app1045993;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the platform allows.
 */
public final class PlatformCheck
{
	/** True when this device has no wallpaper to set. */
	public static boolean isWallpaperUnsupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !WallpaperManager.getInstance(MivorioApplication.getInstance()).isWallpaperSupported();
	}
}
