/*
 * Measures AspectRatioImageView holding a 400 x 200 drawable under various MeasureSpecs and checks
 * the resulting size as a "WxH" string. heightFromWidth scales the height from a fixed width,
 * widthFromHeight does the reverse, and both together fit the drawable into the bounds. A
 * ratioAncestor caps those bounds at the ancestor's size times widthRatio and heightRatio.
 */
package com.mivorio.dev908196.app1045993;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest
{
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private AspectRatioImageView view(String mode, Drawable drawable) {
		// aspectMode takes flag names, combined with | as in the tests below.
		AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.aspectMode, mode).build());
		view.setImageDrawable(drawable);
		return view;
	}

	/** A drawable of 400 x 200. */
	private static Drawable wide() {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(400);
		drawable.setIntrinsicHeight(200);
		return drawable;
	}

	private static String measure(AspectRatioImageView view, int widthSpec, int heightSpec) {
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	private static int exactly(int size) {
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	private static int atMost(int size) {
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
	}

	@Test
	public void measuresFromTheDrawablesRatio() {
		// A width of 300 gives a height of 300 * 200 / 400 = 150; a height of 100 gives a width of
		// 100 * 400 / 200 = 200; inside 300 x 300 the scale is min(0.75, 1.5), giving 300 x 150.
		assertEquals("300x150", measure(view("heightFromWidth", wide()), exactly(300), atMost(1000)));
		assertEquals("200x100", measure(view("widthFromHeight", wide()), atMost(1000), exactly(100)));
		assertEquals("300x150", measure(view("heightFromWidth|widthFromHeight", wide()), atMost(300), atMost(300)));
		// No intrinsic size: measured as a plain ImageView.
		assertEquals("300x100", measure(view("heightFromWidth|widthFromHeight", new ColorDrawable()), exactly(300), exactly(100)));
	}

	@Test
	public void anAncestorsSizeTimesItsRatiosCapsTheBounds() {
		AttributeSetBuilder attributes = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.aspectMode, "heightFromWidth|widthFromHeight")
				.addAttribute(R.attr.ratioAncestor, "@id/caption_panel")
				.addAttribute(R.attr.widthRatio, "0.5")
				.addAttribute(R.attr.heightRatio, "0.25");
		AspectRatioImageView view = new AspectRatioImageView(activity, attributes.build());
		view.setImageDrawable(wide());
		FrameLayout ancestor = new FrameLayout(activity);
		ancestor.setId(R.id.caption_panel);
		FrameLayout parent = new FrameLayout(activity);
		// No layout pass runs, so the 600 x 600 exists only in these layout params.
		ancestor.addView(parent, new FrameLayout.LayoutParams(600, 600));
		parent.addView(view);
		FrameLayout root = new FrameLayout(activity);
		root.addView(ancestor, new FrameLayout.LayoutParams(600, 600));

		// Bounds 300 x 150: the drawable scales by min(300 / 400, 150 / 200).
		assertEquals("300x150", measure(view, atMost(1000), atMost(1000)));

		// In a window where no ancestor has the id, the bounds stay as given.
		AspectRatioImageView unmatched = new AspectRatioImageView(activity, attributes.build());
		unmatched.setImageDrawable(wide());
		activity.setContentView(unmatched);
		// With bounds of 1000 x 1000 the scale is min(2.5, 5), so 400 x 200 becomes 1000 x 500.
		assertEquals("1000x500", measure(unmatched, atMost(1000), atMost(1000)));
	}
}
