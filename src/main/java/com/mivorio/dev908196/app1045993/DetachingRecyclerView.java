/*
 * A RecyclerView that drops its adapter when it leaves the window, recycling the current views
 * through swapAdapter(null, true); reattaching shows nothing until an adapter is set again.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.swapAdapter(null, true);
	}
}
