/*
 * Drives HomeActivity under Robolectric and checks its action bar and title, the section grid, a
 * tap on a cell, the share and Up menu items, column adaptation in ColumnGridLayoutManager, and
 * the adapter being dropped when the grid leaves the window. The grid helper fakes the
 * adaptive_columns resource so that both settings can be tested on one device configuration.
 */
package com.mivorio.dev908196.app1045993;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private static HomeActivity startHome() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// Runs the work posted to the main looper during startup before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void startShowsTitleAndSectionGrid() {
		HomeActivity home = startHome();
		assertTrue(home.getSupportActionBar().isShowing());
		assertEquals("Wallpaper Gallery", home.getTitle().toString());
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
		assertTrue(grid instanceof DetachingRecyclerView);
		assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
		assertEquals(1, grid.getChildCount());
		assertEquals("Gallery", ((TextView) grid.getChildAt(0)).getText().toString());
	}

	@Test
	public void tapOnSectionOpensIt() {
		HomeActivity home = startHome();
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
		// performClick runs the listener that SectionAdapter bound, which builds the class name
		// from the package and the section's entry.
		grid.getChildAt(0).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Gallery221010.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void menuSharesTheAppAndUpLeavesTheScreen() {
		HomeActivity home = startHome();
		assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
		// The started intent is the chooser; the ACTION_SEND it wraps sits under EXTRA_INTENT, as
		// ShareIntents builds it.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Wallpaper Gallery"));

		// Up is handled by MenuHandler, which finishes the activity.
		assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(home.isFinishing());
	}

	/** A grid in a context whose resources say whether columns adapt. */
	private static RecyclerView grid(final boolean adaptive, int width) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		// Only getBoolean for adaptive_columns is overridden; every other resource comes from the
		// real application resources.
		Context context = new ContextWrapper(app) {
			final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public boolean getBoolean(int id) {
					return id == R.bool.adaptive_columns ? adaptive : super.getBoolean(id);
				}
			};

			@Override
			public Resources getResources() {
				return resources;
			}
		};
		RecyclerView view = new RecyclerView(context);
		// layout gives the view a width without a parent; a width of 0 plays the part of a grid
		// not yet laid out.
		view.layout(0, 0, width, 100);
		return view;
	}

	@Test
	public void spanCountFollowsWidthOnlyWhenAdaptiveAndLaidOut() {
		int gridWidth = DisplayHelper.getDefaultGridWidth(RuntimeEnvironment.getApplication());
		// Base 2 targets gridWidth / 2 per item: twice the grid width fits 4 such items.
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 2);
		RecyclerView wide = grid(true, gridWidth * 2);
		// onAttachedToWindow is called directly, with no real window involved.
		manager.onAttachedToWindow(wide);
		assertEquals(4, manager.getSpanCount());
		// Attached again, it still counts from base 2.
		manager.onAttachedToWindow(wide);
		assertEquals(4, manager.getSpanCount());

		manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 2);
		manager.onAttachedToWindow(grid(false, gridWidth * 2));
		// Without adaptive columns, the base count holds even at double the width.
		assertEquals(2, manager.getSpanCount());

		manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 2);
		RecyclerView unlaid = grid(true, 0);
		manager.onAttachedToWindow(unlaid);
		// A zero width leaves the base count.
		assertEquals(2, manager.getSpanCount());
		// Recomputed from base 2 once laid out, and again on the next attach.
		unlaid.setLayoutManager(manager);
		unlaid.layout(0, 0, gridWidth * 2, 100);
		// No real layout pass runs, so the observer's global layout listeners are fired by hand.
		unlaid.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(4, manager.getSpanCount());
		manager.onAttachedToWindow(unlaid);
		assertEquals(4, manager.getSpanCount());
	}

	@Test
	public void detachingRecyclerViewDropsItsAdapter() {
		HomeActivity home = startHome();
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
		((FrameLayout) home.findViewById(android.R.id.content)).removeAllViews();
		// Removing the content views detaches the grid; the assertion holds only because the
		// detach cleared its adapter.
		assertNull(grid.getAdapter());
	}
}
