/*
 * Applies a theme on creation and, when a subclass calls initActivity after super.onCreate, sets
 * the content, title, Up button and ads through overridable hooks. Subclasses must implement
 * setupContentView and may override the theme choice, Up, title and ad hooks, while Up presses go
 * to MenuHandler before the framework sees them.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. Subclasses give their content, title, theme and ads through the
 * hooks below, and call initActivity from onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
	/**
	 * Decides whether the rate dialog is shown, by its mode: "none" never shows it.
	 */
	public static class RateDialogHelper
	{
		public boolean shouldShow(Context context, String mode) {
			// A null mode is not "none", so it also shows the dialog.
			return !"none".equals(mode);
		}
	}

	/** Shows Up in the action bar. */
	protected boolean isNavigationEnabled() {
		return true;
	}

	/** The home's sections, names relative to the package. */
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/** A short name of the screen. */
	protected String getTitleText() {
		return getActivityTitle();
	}

	/** The title shown in the action bar. */
	protected String getActivityTitle() {
		return String.valueOf(getTitle());
	}

	protected boolean shouldShowRateDialog() {
		return false;
	}

	protected abstract void setupContentView();

	public void setupAds() {
	}

	/** A detail screen, which takes a detail theme. */
	protected boolean isContentActivity() {
		return false;
	}

	/** The theme that onCreate applies: the unpinned detail theme for a detail screen. */
	@Override
	public int getThemeResId() {
		return isContentActivity() ? R.style.DetailOverrides_UnpinnedNoImage : super.getThemeResId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before the window is made.
		setTheme(getThemeResId());
		super.onCreate(savedInstanceState);
	}

	/** Sets up the content view, the title, Up and the ads. */
	protected void initActivity() {
		// Content comes first, since MivorioRecyclerActivity finds its grid in this layout right
		// after initActivity returns.
		setupContentView();
		setTitle(getActivityTitle());
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar can return null, for instance under a theme with no action bar; Up
		// is then left unset.
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(isNavigationEnabled());
		setupAds();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When MenuHandler handles Up, the short-circuit keeps super from being called.
		return MenuHandler.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
