/*
 * An ImageView that sizes itself from its drawable's aspect ratio. The constructor reads mode
 * bits, an optional ancestor id and two ratios from XML attributes. onMeasure subtracts padding
 * from the offered space and may tighten it to a fraction of the named ancestor's size. It then
 * derives height from width, width from height, or scales to fit both, and passes exact specs to
 * ImageView. With no drawable, no intrinsic size or no mode set, it measures as a plain ImageView.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean heightFromWidth;
	private final boolean widthFromHeight;
	private final int constrainToViewId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView,
														defStyle, 0);

		// aspectMode is a bit field: bit 1 derives height from width, bit 2 derives width from
		// height, and both set means fit inside both bounds.
		heightFromWidth = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 1) == 1);
		widthFromHeight = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 2) == 2);
		// -1 means no ancestor constraint, and the check before the ancestor walk skips it.
		constrainToViewId = a.getResourceId(R.styleable.AspectRatioImageView_ratioAncestor, -1);

		// Both ratios default to 1.0, and with both at 1.0 the ancestor lookup is skipped even
		// when an id is given.
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// Space left for the image itself; with a spec size of 0 this is negative by the padding.
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;

		if ((constrainToViewId != -1) && ((widthRatio != 1.0d) || (heightRatio != 1.0d))) {
			ViewParent parent = getParent();
			View parentView = null;

			// Walks up the ancestors until one has the matching id. It stops at the root, whose
			// parent is null or, in a window, not a View.
			while ((parentView = (parent instanceof View) ? (View) parent : null) != null) {
				if (parentView.getId() == constrainToViewId) {
					ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
					if (layoutParams != null) {
						// A positive layout width is a fixed size; MATCH_PARENT and WRAP_CONTENT
						// are negative, so those fall back to the ancestor's last measured width.
						int parentLayoutWidth = layoutParams.width > 0 ? layoutParams.width : parentView.getMeasuredWidth();
						double parentWidth = parentLayoutWidth * widthRatio - hPadding;

						int parentLayoutHeight = layoutParams.height > 0 ? layoutParams.height : parentView.getMeasuredHeight();
						double parentHeight = parentLayoutHeight * heightRatio - vPadding;

						// The ancestor bound can only shrink the available space, and a
						// non-positive bound is ignored.
						if ((parentWidth > 0) && (maxWidth > parentWidth))
							maxWidth = parentWidth;

						if ((parentHeight > 0) && (maxHeight > parentHeight))
							maxHeight = parentHeight;
					}
					// Stops at the first ancestor with the id even when it has no layout params.
					break;
				}
				parent = parentView.getParent();
			}
		}

		Drawable d = getDrawable();

		if (d != null) {
			if (heightFromWidth && widthFromHeight) {
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();

				if ((w <= 0) || (h <= 0)) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					// Picks the smaller scale so both sides fit, e.g. max 300x300 and drawable
					// 200x100 give min(1.5, 3) = 1.5, so 300x150 before padding; Math.abs keeps
					// the scale positive when a bound is negative.
					double scale = Math.min(Math.abs(maxWidth / w), Math.abs(maxHeight / h));

					// Adding 0.5 before the int cast rounds to nearest.
					int finalW = (int) (w * scale + 0.5);
					int finalH = (int) (h * scale + 0.5);

					finalW += hPadding;
					finalH += vPadding;

					super.onMeasure(MeasureSpec.makeMeasureSpec(finalW, MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(finalH, MeasureSpec.EXACTLY));
				}
			} else if (heightFromWidth) {
				int w = d.getIntrinsicWidth();
				if (w <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					// Width stays as offered; e.g. maxWidth 300 and a 200x100 drawable give 0.5 +
					// 150, so a height of 150 before padding.
					int h = (int) (0.5 + (maxWidth * d.getIntrinsicHeight()) / w);

					h += vPadding;

					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				}
			} else if (widthFromHeight) {
				int h = d.getIntrinsicHeight();
				if (h <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					// Mirror of the height case: height stays as offered and width follows the
					// drawable's ratio.
					int w = (int) (0.5 + (maxHeight * d.getIntrinsicWidth()) / h);

					w += hPadding;

					super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			} else
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
