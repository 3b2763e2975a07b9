package com.ralsarex.lejia.biz.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * A background task that shows a waiting dialog while it runs. Subclasses do the work in
 * doInBackground (off the main thread) and use the result in doStuffWithResult (main thread).
 * Errors the work expects (AppException) are reported by the subclasses themselves; the failure
 * text is shown only when doInBackground ends with an uncaught exception.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {

	protected Activity mActivity;
	private int loadingTextId;
	private int failureTextId;
	private boolean showLoadingDialog = true;
	private ProgressDialog progressDialog;

	public LoadingDialog(Activity activity, int loadingTextId, int failureTextId) {
		this.mActivity = activity;
		this.loadingTextId = loadingTextId;
		this.failureTextId = failureTextId;
	}

	public LoadingDialog(Activity activity) {
		this(activity, 0, 0);
	}

	/** Whether the waiting dialog is shown while the task runs; default true. */
	public void setShowLoadingDialog(boolean show) {
		this.showLoadingDialog = show;
	}

	@Override
	public abstract Result doInBackground(Params... params);

	/** Called on the main thread with the result of doInBackground. */
	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onPreExecute() {
		if (showLoadingDialog && mActivity != null && !mActivity.isFinishing()) {
			progressDialog = new ProgressDialog(mActivity);
			if (loadingTextId != 0) {
				progressDialog.setMessage(mActivity.getString(loadingTextId));
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissDialog();
		doStuffWithResult(result);
	}

	/** Reached when doInBackground threw. */
	@Override
	protected void onCancelled(Result result) {
		dismissDialog();
		if (failureTextId != 0 && mActivity != null) {
			Toast.makeText(mActivity, failureTextId, Toast.LENGTH_SHORT).show();
		}
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The window is already gone with its activity.
			}
		}
		progressDialog = null;
	}
}
