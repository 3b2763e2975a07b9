package com.ralsarex.framework.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows an error message in a dialog whose button copies the text to the clipboard. May be called
 * from any thread; the dialog is always built on the main thread.
 */
public class ShowError {
	private final Context mContext;

	public ShowError(Context context) {
		mContext = context;
	}

	public void showError(final String msg) {
		// Posting to the main looper lets worker threads call this, because toasts and dialogs
		// have to be made on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(msg);
			}
		});
	}

	private void show(final String msg) {
		// Logged before the window check, so the message reaches the log even when only a toast
		// can be shown.
		L.e("ShowError", msg);
		// A dialog needs a live activity window; otherwise fall back to a toast.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("出错了")
				.setMessage(msg)
				.setPositiveButton("复制", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clipboard is looked up on click, from the same context that shows
						// the dialog.
						ClipboardManager cm = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// A null message is copied as empty text.
						cm.setPrimaryClip(ClipData.newPlainText("error", msg == null ? "" : msg));
						Toast.makeText(mContext, "已复制错误信息", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("关闭", null)
				.show();
	}
}
