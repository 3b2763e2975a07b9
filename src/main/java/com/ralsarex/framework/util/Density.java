package com.ralsarex.framework.util;

import android.content.Context;

/**
 * Screen size and dp to px conversion.
 */
public class Density {

	/** dp to px, rounded to the nearest pixel. */
	public static int of(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values half up. 10 dp at density 1.5 gives 15
		// px, and 1 dp gives 2 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen width in px. */
	public static int getSceenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
