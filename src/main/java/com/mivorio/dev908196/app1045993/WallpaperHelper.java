/*
 * Answers capability questions by asking the package manager, through the application instance,
 * whether any activity matches an intent, and shows a dialog for when no app takes the photo.
 */
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

/**
 * Which ways of setting a wallpaper the device offers, and what the user is told when none of
 * its apps takes the photo.
 */
public final class WallpaperHelper
{
	/** True when an app takes an image through ACTION_ATTACH_DATA ("Set as"). */
	public static boolean isStreamSupported() {
		return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/** True when the platform's chooser is there, so a failed chooser means no app took the photo. */
	public static boolean hasChooser() {
		return resolves(new Intent(Intent.ACTION_CHOOSER));
	}

	public static void showNoAppDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.no_app_to_set_wallpaper)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static boolean resolves(Intent intent) {
		// An empty list of matching activities means false.
		return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
