package com.ralsarex.lejia.biz.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for screens. It can show a waiting dialog from creation until the reply
 * arrives, passes a result to onSuccess, and turns any error into onFailure(code, message).
 */
public abstract class OnResponseListener<T> implements Callback<T> {

    /**
     * These are fixed texts for NETWORK, HTTP status and CONVERSION errors. UNEXPECTED errors keep
     * their own message.
     */
    private static final String MSG_NETWORK = "网络连接失败，请检查网络";
    private static final String MSG_SERVER = "服务器繁忙，请稍后再试";
    private static final String MSG_DATA = "数据解析错误";

    protected Activity mActivity;
    private ProgressDialog mProgressDialog;

    /**
     * Shows the waiting dialog.
     */
    public OnResponseListener(Activity activity) {
        this(activity, true);
    }

    /**
     * Create the listener just before the request starts, on the main thread: the dialog is
     * shown right away.
     */
    public OnResponseListener(Activity activity, boolean showWaitingDialog) {
        mActivity = activity;
        // A finishing activity can no longer show a window, so no dialog is made for it.
        if (showWaitingDialog && activity != null && !activity.isFinishing()) {
            // The last argument makes it cancelable. Back closes the dialog while the request
            // keeps running and its reply still arrives.
            mProgressDialog = ProgressDialog.show(activity, "", "正在加载数据...", true, true);
        }
    }

    public abstract void onSuccess(T t, Response response);

    /**
     * Shows the message to the user. "未登录" opens the login screen instead. An empty message
     * shows nothing.
     */
    public void onFailure(String code, String message) {
        if (mActivity != null && !TextUtils.isEmpty(message)) {
            ExceptionUtil.showMessage(mActivity, new AppException(1, message));
        }
    }

    @Override
    public void success(T t, Response response) {
        // The dialog is dismissed before onSuccess, so it goes away even if onSuccess throws.
        dismissDialog();
        onSuccess(t, response);
    }

    /**
     * An error body's message reaches here as the message of an unexpected error (BaseHttp's
     * error handler). Other errors get a short message, with the HTTP status as the code.
     */
    @Override
    public void failure(RetrofitError error) {
        dismissDialog();
        Response response = error.getResponse();
        // code is null when no response came, as with NETWORK errors.
        String code = response != null ? String.valueOf(response.getStatus()) : null;
        String message;
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            message = MSG_NETWORK;
        } else if (error.getKind() == RetrofitError.Kind.CONVERSION) {
            message = MSG_DATA;
        } else if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
            // This may be null or empty, and onFailure then shows nothing.
            message = error.getMessage();
        } else {
            message = MSG_SERVER;
        }
        onFailure(code, message);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException e) {
                // The window may already be gone when the screen was closed during the request.
            }
            // Cleared so that a second call does nothing.
            mProgressDialog = null;
        }
    }
}
