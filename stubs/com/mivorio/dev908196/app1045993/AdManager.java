// Stand-in for the ad service, which is not part of this build: it lets the screens run and
// shows no ad. Each call leaves the ad slot as it is.
package com.mivorio.dev908196.app1045993;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager
{
	public static void attach(Activity activity, LinearLayout adLayout) {
	}

	public static void loadBannerAd(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
	}

	public static void showContentAd(Activity activity, LinearLayout adLayout) {
	}

	public static void onActivityCreated() {
	}
}
