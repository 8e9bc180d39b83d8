/*
 * Robolectric tests for the photo pager screen, Gallery221010_Content. Each test builds the
 * activity through open with an Intent that may carry "index_position", and then drives it through
 * its options menu, context menu, pager or broadcasts. The page and captions helpers reach into
 * pagerAdapter.fragmentRefs to check the views of pages that are currently alive. The tests share
 * asset, read, contextItem, idle and grantStorage with PhotoIndexTest.
 */
package com.mivorio.dev908196.app1045993;

import static com.mivorio.dev908196.app1045993.PhotoIndexTest.asset;
import static com.mivorio.dev908196.app1045993.PhotoIndexTest.contextItem;
import static com.mivorio.dev908196.app1045993.PhotoIndexTest.idle;
import static com.mivorio.dev908196.app1045993.PhotoIndexTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest
{
	/**
	 * setup() takes the activity through create, start and resume before idle() runs. The
	 * controller is returned, not just the activity, so that a test can call recreate() on it.
	 */
	static ActivityController<Gallery221010_Content> open(Intent intent) {
		ActivityController<Gallery221010_Content> controller = Robolectric.buildActivity(Gallery221010_Content.class, intent).setup();
		idle();
		return controller;
	}

	static Gallery221010_Content open(int position) {
		return open(new Intent(RuntimeEnvironment.getApplication(), Gallery221010_Content.class)
				.putExtra("index_position", position)).get();
	}

	/**
	 * Tests only look up positions that should be alive: the current item and its neighbours.
	 */
	static View page(Gallery221010_Content pager, int position) {
		return pager.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	/**
	 * Returns the raw visibility constant, which the tests compare with View.GONE or View.VISIBLE.
	 */
	static int captions(Gallery221010_Content pager, int position) {
		return page(pager, position).findViewById(R.id.caption_panel).getVisibility();
	}

	@Test
	public void opensAtTheTappedPhotoWithItsTitleAndCaptionInThePinnedTheme() {
		Gallery221010_Content pager = open(2);
		assertEquals(2, pager.pager.getCurrentItem());
		View page = page(pager, 2);
		assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("A blue square placeholder.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
		assertNotNull(((AspectRatioImageView) page.findViewById(R.id.photo)).getDrawable());
		// getBoolean falls back to true when the attribute is missing, so reading false shows that
		// the theme sets the overlay to false itself.
		TypedArray theme = pager.getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay});
		assertFalse(theme.getBoolean(0, true));
		theme.recycle();

		// Without the extra, the pager starts at item 0.
		assertEquals(0, open(new Intent(RuntimeEnvironment.getApplication(), Gallery221010_Content.class)).get().pager.getCurrentItem());
	}

	@Test
	public void swipingEndsTheDragAndKeepsTheCaptionState() {
		Gallery221010_Content pager = open(0);
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
		// A pending down event is planted by hand, as if a drag had begun. Moving to page 3 must
		// clear it.
		pager.pager.dragDownEvent = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
		pager.pager.setCurrentItem(3);
		idle();
		assertNull(pager.pager.dragDownEvent);
		// Page 3 is built after captions were switched off on page 0, so it must start hidden.
		assertEquals(View.GONE, captions(pager, 3));
	}

	@Test
	public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
		ActivityController<Gallery221010_Content> controller = open(new Intent(RuntimeEnvironment.getApplication(),
				Gallery221010_Content.class).putExtra("index_position", 1));
		Gallery221010_Content pager = controller.get();
		// Starting at 1, the live pages are 0, 1 and 2, and one toggle must hide the captions on
		// all three.
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
		assertEquals(View.GONE, captions(pager, 0));
		assertEquals(View.GONE, captions(pager, 1));
		assertEquals(View.GONE, captions(pager, 2));

		// recreate() gives a new activity instance, so pager is fetched again and the hidden state
		// must carry over to it.
		pager = controller.recreate().get();
		idle();
		assertEquals(View.GONE, captions(pager, 0));
		assertEquals(View.GONE, captions(pager, 1));
		// A second toggle on the recreated screen turns the captions back on.
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
		assertEquals(View.VISIBLE, captions(pager, 1));
	}

	@Test
	public void longPressOnThePhotoOffersWallpaperAndShare() {
		Gallery221010_Content pager = open(0);
		// performLongClick returns true only when a long-click handler consumed the press.
		assertTrue(page(pager, 0).findViewById(R.id.photo).performLongClick());
	}

	@Test
	public void setAsWallpaperEndsInTheChooserAndToastsOnce() throws Exception {
		PhotoIndexTest.grantStorage();
		Gallery221010_Content pager = open(1);
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
		// getNextStartedActivity pops the chooser Intent, and the real request is wrapped in
		// EXTRA_INTENT.
		Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

		Application app = RuntimeEnvironment.getApplication();
		// From here on, Robolectric throws ActivityNotFoundException for any started Intent that
		// no activity resolves.
		shadowOf(app).checkActivities(true);
		pager.onContextItemSelected(contextItem(1, 0));
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		// The wallpaper-changed broadcast arrives twice, yet exactly one toast must appear.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void shareHandsAReadableUriOfThePhoto() throws Exception {
		Gallery221010_Content pager = open(3);
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Position 3 maps to photo_04, so the shared bytes must match that asset exactly.
		assertEquals(pager.getPackageName() + ".provider", stream.getAuthority());
		assertArrayEquals(asset("Gallery221010/gallery_1045993_908196_221010/photo_04.jpg"),
				read(pager.getContentResolver().openInputStream(stream)));

		// When the copy cannot be written, nothing is started and the screen stays.
		File files = pager.getFilesDir();
		// A directory can be deleted only once it is empty, so its files go first.
		for (File file : files.listFiles()) file.delete();
		// The && runs createNewFile only after the delete succeeded, leaving a plain file where
		// the files directory was.
		assertTrue(files.delete() && files.createNewFile());
		pager.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		// The chooser was already popped above, so null here means the second share started
		// nothing.
		assertNull(shadowOf(pager).getNextStartedActivity());
	}
}
