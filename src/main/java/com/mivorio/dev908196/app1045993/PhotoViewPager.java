/*
 * Keeps a copy of each press's down event and, once that field has been cleared from outside,
 * swallows move events so the pager stops following the finger.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo pages. A drag that is ended while the finger is still down (the
 * activity clears dragDownEvent once a page is selected) moves the pages no further.
 */
public class PhotoViewPager extends ViewPager
{
	/** The down event of the drag in progress; null once that drag is ended. */
	MotionEvent dragDownEvent;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			dragDownEvent = MotionEvent.obtain(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragDownEvent == null && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return true;
		return super.onTouchEvent(ev);
	}
}
