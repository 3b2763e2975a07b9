/*
 * Shows the splash layout and, after one second, either opens LoginActivity or, when isSaveAccount
 * is true, logs in silently with the account LoginActivity stored. The stored password is
 * decrypted with the key it was encrypted with, then the same casLogin and loginAfter chain runs
 * with no captcha. A failure at either step sends the user to LoginActivity, and a success
 * re-saves the account and opens MainActivity.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.ralsarex.framework.cache.Preference;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.util.AESCipher;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.LoginUserVO;
import com.ralsarex.lejia.biz.bean.ResponseStatusBean;
import com.ralsarex.lejia.biz.db.LoginDao;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

import retrofit.client.Response;

public class LogoActivity extends VehicleActivity {
	private String mUserName;
	private String mPassword;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_logo);
		final Preference pf = new Preference(VehicleApp.getInstance());
		// The runnable is posted on the main thread with a 1000 ms delay, so launch and finish run
		// on the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				boolean isSaveAccount = pf.getBoolean("isSaveAccount",false);
				if(!isSaveAccount) {
					launch(LoginActivity.class);
					finish();
				} else{
					LoginDao ld = new LoginDao();
					LoginDao.LoginAccount la = ld.queryLastUser();

					mUserName = la.getUserName();
					mPassword = la.getPwd();
					String pwd = mPassword;
					try {
						pwd = AESCipher.decrypt(PubUtils
								.getSecretKey(), mPassword);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mPassword = pwd;
					login();
				}
				
			}
		}, 1000);
	}
	private void login() {
		/*------------数据请求---------------*/
		DataSource.newInstance("https://portal.merchant.example/portal")
				.casLogin(this, mUserName, mPassword, "", new OnResponseListener<ResponseStatusBean>(this, false) {

					@Override
					public void onSuccess(ResponseStatusBean t, Response response) {

						DataSource.newInstance().loginAfter(new OnResponseListener<LoginUserVO>(LogoActivity.this, false) {

							@Override
							public void onSuccess(LoginUserVO t, Response response) {
								if(t != null){
									LoginDao ld = new LoginDao();
									// After success the account is re-saved, encrypting the
									// decrypted password again under the same key.
									ld.deleteAll();
									String pwd = mPassword;
									try {
										pwd = AESCipher.encrypt(PubUtils
												.getSecretKey(), mPassword);
									} catch (Exception e) {
										e.printStackTrace();
									}
									ld.addLoginAccount(mUserName, pwd);

									// 设置保存登录状态
									Preference pf = new Preference(VehicleApp.getInstance());
									pf.putBoolean("isSaveAccount", true);

									L.v("loginAfter..."+t.getShopId()+" "+t.getShopName());
									VehicleApp.getInstance().setUserId(t.getShopId());
									launch(MainActivity.class);
									finish();
								} else {
									// No user came back: log in by hand.
									launch(LoginActivity.class);
									finish();
								}
							}
							@Override
							public void onFailure(String code, String msg) {
								super.onFailure(code, msg);
								// A failure at either step falls back to manual login, and the
								// splash screen finishes.
								launch(LoginActivity.class);
								finish();
							}
						});
					}

					@Override
					public void onFailure(String code, String msg) {
						super.onFailure(code, msg);
						launch(LoginActivity.class);
						finish();
					}

				}, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are paired with this activity's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
