/*
 * Settings screen: it shows the installed version name, and its three clickable rows check for
 * updates, open the about screen, or log out. The version check hands the result to a Umeng
 * listener that decides what to show. Logout does not wait for the server. It sends the logout
 * request, clears the session cookies and the saved-account flag, opens the login screen, and
 * finishes the host activity. The stored password is blanked later, and only if the request
 * succeeds. LogoutTask is another logout path that blocks behind a loading dialog and switches
 * screens only on a true server reply.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.framework.cache.Preference;
import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.db.LoginDao;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingFragment extends VehicleFragment implements View.OnClickListener {

	/**
	 * Holds only the most recently shown dialog, so dismissWattingDialog closes just that one.
	 */
	private ProgressDialog mProgressDialog;

	protected void showWattingDialog() {
		// Indeterminate and cancelable; the empty cancel listener means cancelling only closes the
		// dialog.
		mProgressDialog = ProgressDialog.show(getActivity(), "", "正在加载数据...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
					}
				});
	}

	protected void dismissWattingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_main, container, false);
		super.init(view);
		setTitle("设置");

		TextView tv_current_version = getViewById(view, R.id.tv_current_version);

		// getVersionName throws if the package lookup fails; catching it still returns the view,
		// just without the version text.
		try {
			tv_current_version.setText("当前版本：" + getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		getViewById(view, R.id.rl_check_version).setOnClickListener(this);
		getViewById(view, R.id.ll_about).setOnClickListener(this);
		getViewById(view, R.id.btn_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_check_version: // 检查版本更新
			checkVersion();
			break;

		case R.id.ll_about: // 关于
			launch(AboutActivity.class);
			break;

		// The request is asynchronous, so the login screen is already open by the time its
		// callback runs.
		case R.id.btn_logout: // 退出登录
			logout();
			VehicleApp.getInstance().getCookieMap().clear();
			Preference preference = new Preference(VehicleApp.getInstance());
			preference.putBoolean("isSaveAccount", false);
			launch(LoginActivity.class);
			// Finishing the host removes the settings screen from the back stack, so Back from
			// login does not return here.
			getActivity().finish();
			break;

		}
		// Every click reaches the parent handler after the switch, including ids the switch does
		// not handle.
		super.onClick(v);
	}

	private void logout() {
		DataSource.newInstance("https://portal.example/portal").logout(new Callback<String>() {

			@Override
			public void success(String t, Response response) {
				LoginDao ld = new LoginDao();
				// Clears the saved password of the most recently logged-in user, so the login
				// screen cannot reuse it.
				ld.updatePwdByUserName(ld.queryLastUser().getUserName(), "");
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});

	}

	private void checkVersion() {
		// Auto popup is off so that the listener below alone decides what the user sees. Statuses
		// other than 0 to 3 show nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case 1: // has no update
					PubUtils.popTipOrWarn(getActivity(), "当前已经是最新版本");
					break;
				case 2: // none wifi
					PubUtils.popTipOrWarn(getActivity(), "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					PubUtils.popTipOrWarn(getActivity(), "超时");
					break;
				}
			}
		});
		// Starts the check; the listener must already be set because the result is delivered to
		// it.
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getActivity().getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

		return packInfo.versionName;
	}

	/**
	 * Runs the logout request off the UI thread through LoadingDialog and handles its Boolean
	 * result.
	 */
	class LogoutTask extends LoadingDialog<String, Boolean> {

		public LogoutTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		public LogoutTask(Activity activity) {
			super(activity);
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Stays null when the request throws, after the error has been shown through
			// ExceptionUtil.
			Boolean b = null;
			try {
				b = DataSource.newInstance().logout();
			} catch (AppException e) {
				ExceptionUtil.showMessage(mActivity, e);
			}
			return b;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			// A null or false result leaves the stored password, the flag and the current screen
			// unchanged.
			if (result != null && result) {
				LoginDao ld = new LoginDao();
				ld.updatePwdByUserName(ld.queryLastUser().getUserName(), "");
				Preference preference = new Preference(VehicleApp.getInstance());
				preference.putBoolean("isSaveAccount", false);
				launch(LoginActivity.class);
			}
		}
	}

}
