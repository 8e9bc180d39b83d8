/*
 * Builds a text/plain ACTION_SEND whose subject is the app name and whose body is share_app_text
 * formatted with that name, wrapped in a chooser titled by share_using.
 */
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.content.Intent;

/**
 * Intents that share the app itself.
 */
public final class ShareIntents
{
	/** A chooser for a plain-text message that names the app. */
	public static Intent createShareIntent(Activity activity) {
		String appName = activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, appName));
		return Intent.createChooser(intent, activity.getString(R.string.share_using));
	}
}
