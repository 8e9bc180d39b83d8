/*
 * Abstract base for dashboard screens. onCreate either hides the action bar title or finds this
 * activity's position in the class names from getDashboardActivityClasses. It then places a
 * content ad when asked and notifies AdManager. The options menu adds a share action that is
 * handled here, and other items go to MenuHandler before the superclass. onDestroy detaches the
 * background image's drawables.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity
{
	@SuppressWarnings("deprecation")
	int activityIndex = -1;
	private ImageView backgroundImage;

	protected abstract boolean hidesActionBar();
	protected abstract boolean hasContentAd();

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (hidesActionBar()) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayShowTitleEnabled(false);
		} else {
			// Find this activity's index among the dashboard activities
			if (activityIndex == -1) {
				int homeActivityIndex = -1;
				String[] dashboardActivityClasses = getDashboardActivityClasses();

				String thisActivityClass = getClass().getName();
				// List entries are names relative to the package name, so an entry "Main" matches
				// the class named package + ".Main".
				String activityPrefix = getPackageName() + ".";

				for (int i = 0, count = dashboardActivityClasses.length; i < count; i++) {
					if (thisActivityClass.equals(activityPrefix + dashboardActivityClasses[i]))
					{
						homeActivityIndex = i;
						break;
					}
				}

				activityIndex = homeActivityIndex;
			}
		}

		// The ad container is looked up by id in the current content view.
		if (this.hasContentAd())
			AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		AdManager.onActivityCreated();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		if (inflater != null)
			inflater.inflate(R.menu.dashboard_options_menu, menu);

		// The share item is added in code on top of the inflated menu and always shown as an
		// action.
		MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
		if (item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_share_black_24dp);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears the image and background drawables and the reference, when one is set.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareIntent = ShareIntents.createShareIntent(this);
				startActivity(shareIntent);
				return true;

			default:
				// MenuHandler gets the first chance at any other item; the superclass only sees
				// what it declines.
				if (MenuHandler.handleOptionsItemSelected(this, item))
					return true;

				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
