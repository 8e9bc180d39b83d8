/*
 * Starts the given intent from the given activity, passing it on unchanged with no flags, extras
 * or result request.
 */
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens from another screen.
 */
public final class ActivityLauncher
{
	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
