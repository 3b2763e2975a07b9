/*
 * A lazily created single instance whose displayImage hands each request to the global ImageLoader
 * with one shared options object.
 */
package com.ralsarex.framework.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shared image loading through universal-image-loader (initialised by the application), with
 * memory and disk caching.
 */
public class ImageLoaderUtil {
	private static ImageLoaderUtil sInstance;
	private final DisplayImageOptions mOptions;

	private ImageLoaderUtil() {
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * synchronized so that two threads calling it first cannot create two instances.
	 */
	public static synchronized ImageLoaderUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoaderUtil();
		}
		return sInstance;
	}

	public void displayImage(String uri, ImageView imageView) {
		// The global ImageLoader must be initialised before this runs.
		ImageLoader.getInstance().displayImage(uri, imageView, mOptions);
	}
}
