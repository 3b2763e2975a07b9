package com.ralsarex.framework.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device information.
 */
public class SysUtil {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** True when a SIM card is present and ready, so a call can be placed. */
	public static boolean isCanUseSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any other SIM state, or a missing telephony service, gives false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
