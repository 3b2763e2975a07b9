// Stand-in for the JPush push SDK (cn.jpush.android.api), which is not served here.
// Only the members this app uses; it connects to no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class JPushInterface {
	/** Broadcast action of a custom (transparent) push message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** Intent extra holding the text of a custom push message. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";

	private static final String TAG = "JPushStub";
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		if (sDebug) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	/**
	 * No push service here, so the device's Android ID stands in for the registration id (empty
	 * if there is none).
	 */
	public static String getRegistrationID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Empty here, while JPush records these calls for its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
