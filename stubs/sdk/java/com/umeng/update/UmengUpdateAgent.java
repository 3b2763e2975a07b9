// Stand-in for the Umeng update SDK (com.umeng.update), which is not served here.
// The "server" answer comes from the Java system property "update.version": a version name
// newer than the installed versionName means an update is available. Nothing is downloaded.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** Status codes given to the listener. */
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;

	private static boolean sAutoPopup = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks for a newer version; the result arrives later on the main thread. */
	public static void update(Context context) {
		check(context);
	}

	/** Same check as update(); the real SDK also ignores "skip this version" here. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null || !response.hasUpdate) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Only the version and a plain OK button show, while Umeng's dialog also offers to
		// download the update.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version)
				.setPositiveButton("确定", null)
				.show();
	}

	private static void check(final Context context) {
		String remote = System.getProperty("update.version");
		String local = null;
		try {
			local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// treated as unknown installed version
		}
		final boolean available = remote != null && remote.trim().length() > 0
				&& isNewer(remote.trim(), local);
		final UpdateResponse response = new UpdateResponse(available, available ? remote.trim() : local);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(available ? STATUS_YES : STATUS_NO, response);
				}
				if (sAutoPopup && available) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/** Compares dotted version names part by part; a differing non-numeric part counts as newer. */
	private static boolean isNewer(String remote, String local) {
		if (local == null) {
			return true;
		}
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			String a = i < r.length ? r[i] : "0";
			String b = i < l.length ? l[i] : "0";
			if (a.equals(b)) {
				continue;
			}
			try {
				return Integer.parseInt(a) > Integer.parseInt(b);
			} catch (NumberFormatException e) {
				return true;
			}
		}
		return false;
	}
}
