/*
 * Reads and writes boolean flags in one private SharedPreferences file, shared by every instance
 * built from any context.
 */
package com.ralsarex.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store over one SharedPreferences file.
 */
public class Preference {
	private static final String NAME = "framework_preference";
	private final SharedPreferences mPrefs;

	public Preference(Context context) {
		mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the call blocks until the value is stored.
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
