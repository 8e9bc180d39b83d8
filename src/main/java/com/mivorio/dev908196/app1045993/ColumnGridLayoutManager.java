/*
 * A GridLayoutManager that raises the requested span count to suit the RecyclerView's width. On
 * attach it keeps a weak reference to the view and applies computeSpanCount's result. If the view
 * has no width yet, a one-shot global layout listener repeats that after layout. The overridden
 * setSpanCount records the requested base, while computed counts go through super.setSpanCount so
 * they never replace it. Detaching clears the reference, after which the base count is used
 * unchanged.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
{
	protected WeakReference<RecyclerView> recyclerViewRef;
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int spanCount)
	{
		// GridLayoutManager's constructor calls setSpanCount, which here also stores the base
		// count in the field.
		super(context, spanCount);

		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout()
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Removes itself first so each registration recomputes only once; the removal
				// method has a different name before Jelly Bean.
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			// If the width is still 0, computeSpanCount registers a new listener and keeps the
			// base count.
			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	}

	protected final int computeSpanCount(int defaultSpanCount)
	{
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null)
			return defaultSpanCount;

		// Not laid out yet: recompute once the view has a width
		if (recyclerView.getWidth() == 0) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
			return defaultSpanCount;
		}

		Context context = recyclerView.getContext();
		if (DisplayHelper.usesAdaptiveColumns(context)) {
			// Target item width is the default grid width split over the base count.
			int targetItemWidth = DisplayHelper.getDefaultGridWidth(context) / defaultSpanCount;
			int minDiff = Integer.MAX_VALUE;
			int bestSpanCount = defaultSpanCount;
			int previousDiff = minDiff;

			// Tries base through base + 8 columns, e.g. target 300 and view width 1000: 2 gives
			// 500 (diff 200), 3 gives 333 (diff 33), 4 gives 250 (diff 50), which is worse, so the
			// loop stops and 3 wins.
			for (int i = 0; i < 9; i++) {
				int spanCount = defaultSpanCount + i;
				int itemWidth = (recyclerView.getWidth() / spanCount);

				int diff = Math.abs(itemWidth - targetItemWidth);

				// The search stops as soon as the difference grows, keeping the nearest count seen
				// so far.
				if (diff < minDiff) {
					minDiff = diff;
					bestSpanCount = spanCount;
				} else if (diff > previousDiff)
					break;

				previousDiff = diff;
			}

			return bestSpanCount;
		}

		return defaultSpanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view)
	{
		super.onAttachedToWindow(view);
		this.recyclerViewRef = new WeakReference<RecyclerView>(view);

		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
	{
		super.onDetachedFromWindow(view, recycler);
		// With the reference cleared, computeSpanCount returns the base count and the view is no
		// longer held.
		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount)
	{
		super.setSpanCount(spanCount);
		// Keeps the requested count as the base for recomputation. The computed counts are applied
		// through super.setSpanCount, so they never become the base.
		this.spanCount = spanCount;
	}
}
