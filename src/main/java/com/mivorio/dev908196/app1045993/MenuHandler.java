/*
 * Handles only the Up item, by finishing the activity; every other item returns false, so the
 * caller falls back to its own handling.
 */
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Handles the options menu items that every screen shares.
 */
public final class MenuHandler
{
	/** Returns true when the item was handled. */
	public static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up: leave this screen for the one that opened it.
			activity.finish();
			return true;
		}
		return false;
	}
}
