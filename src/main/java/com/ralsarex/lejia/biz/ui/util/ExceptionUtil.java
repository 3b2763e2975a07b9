/*
 * Turns an AppException into one of three reactions. The "未登录" message restarts at the login
 * screen in a new task. A type 1 error becomes a long toast. Anything else is shown only in debug
 * builds.
 */
package com.ralsarex.lejia.biz.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.lejia.biz.ui.activity.LoginActivity;

/**
 * 错误请处理类
 * 
 * 
 */
public class ExceptionUtil {
	public static void showMessage(final Activity activity, final AppException e) {
		// Tasks call this from their background threads too: the message is shown on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessage(activity, e);
				}
			});
			return;
		}
		if("未登录".equals(e.getMessage())){
			Intent intent = new Intent(activity, LoginActivity.class);
			// The clear-task flag drops every existing screen, so Back cannot return to pages that
			// need a login.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}else if (e.getType() == 1) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		} else if (L.debug) {
			/**
			 * 普通错误 点击错误信息，迅速复制错误信息
			 */
			new ShowError(activity).showError(e.getMessage());
		}
	}
}
