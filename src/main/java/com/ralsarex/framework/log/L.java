package com.ralsarex.framework.log;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log. Verbose lines are written only while debug is on; errors
 * are always written.
 */
public class L {
	/**
	 * Tag used by the one-argument overloads.
	 */
	public static final String TAG = "lejia";

	/** Set by the application at start (true for debuggable builds). */
	public static boolean debug = false;

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (debug) {
			// String.valueOf writes a null message as the text "null" instead of passing null on.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
