package com.mivorio.dev908196.app1045993;

/**
 * The attribute sets that the app's custom views read by index.
 */
public final class StyleableAttrs
{
	public static final class Styleables
	{
		/** 0 aspectMode, 1 heightRatio, 2 ratioAncestor, 3 widthRatio. */
		public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
