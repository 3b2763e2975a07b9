package com.ralsarex.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/**
	 * Decodes a local image file, scaled down by powers of two so it is not much wider than the
	 * screen. Returns null if the file cannot be decoded.
	 */
	public static Bitmap decodeImage(String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the size and decodes no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int maxWidth = Density.getSceenWidth(context);
		int sample = 1;
		// Doubles the sample while halving the image again still leaves it at least screen-wide.
		// For example, 3000 px on a 720 px screen gives a sample of 4, which is 750 px.
		while (maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
