/*
 * Keeps the dashboard's action bar visible and turns on the content ad; everything else comes from
 * DashboardActivity.
 */
package com.mivorio.dev908196.app1045993;

/**
 * The launcher: the home dashboard, with its title in the action bar and a content ad slot.
 */
public class HomeActivity extends DashboardActivity
{
	@Override
	protected boolean hidesActionBar() {
		return false;
	}

	@Override
	protected boolean hasContentAd() {
		return true;
	}
}
