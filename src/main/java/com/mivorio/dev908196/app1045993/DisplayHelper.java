/*
 * Reads two grid settings that can differ between builds from resources: a boolean flag, and a
 * dimension that getDimensionPixelSize turns into whole pixels for the current display.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;

/**
 * The grid settings of this build, from resources.
 */
public final class DisplayHelper
{
	/** Whether grids pick their column count from their width. */
	public static boolean usesAdaptiveColumns(Context context) {
		return context.getResources().getBoolean(R.bool.adaptive_columns);
	}

	/** The width, in pixels, that a grid's base column count is meant for. */
	public static int getDefaultGridWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.default_grid_width);
	}
}
