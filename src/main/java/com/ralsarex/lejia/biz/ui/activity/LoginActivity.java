/*
 * Runs the merchant login screen: it prefills the last stored username and, on the login button,
 * checks the agreement tick, blank fields and the phone format before calling casLogin and then
 * loginAfter on DataSource. casLogin reports captcha demands through a DealVerifyResult, which
 * reveals the captcha row and loads an image with getVerifycode. Once that row is visible, its
 * text is sent with each later attempt. A non-null user from loginAfter replaces the stored
 * account, sets the isSaveAccount flag that LogoActivity reads, and opens MainActivity.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.framework.cache.Preference;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.util.AESCipher;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.LoginUserVO;
import com.ralsarex.lejia.biz.bean.ResponseStatusBean;
import com.ralsarex.lejia.biz.db.LoginDao;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

import retrofit.client.Response;

public class LoginActivity extends VehicleActivity implements View.OnClickListener {
	private EditText et_password;
	private EditText et_username;
	private Button btn_login;
	private String mUserName;
	private String mPassword;
	private LinearLayout ll_protocol;
	private ImageView iv_check;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps ll_protocol; onClick
	 * flips it together with the check icon.
	 */
	private boolean isCheck = true;
	private TextView tv_protocol;
	private TextView btn_findpwd;
	private LinearLayout ll_verify;  //验证码layout
	private EditText et_verify;
	private ImageView iv_verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		initTop();
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		setTitle("商家账户");

		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		btn_findpwd = (TextView) findViewById(R.id.btn_findpwd);
		ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
		et_verify = (EditText) findViewById(R.id.et_verify);
		iv_verify = (ImageView) findViewById(R.id.iv_verify);
        // The captcha row starts hidden and only DealVerifyResult callbacks show it; its
        // visibility decides whether et_verify is checked and sent.
        ll_verify.setVisibility(View.GONE);
		iv_verify.setOnClickListener(this);
		
		ll_protocol.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
		btn_findpwd.setOnClickListener(this);
		btn_findpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btn_findpwd.getPaint().setAntiAlias(true);// 抗锯齿
		initData();
	}

	/**
	 * Prefills only the username from the last saved account; the password is always typed again.
	 */
	private void initData() {
		LoginDao ld = new LoginDao();
		LoginDao.LoginAccount la = ld.queryLastUser();
		// A null account or empty name leaves the field blank; queryLastUser is called again for
		// each read.
		if (la != null && !TextUtils.isEmpty(ld.queryLastUser().getUserName()))
			et_username.setText(ld.queryLastUser().getUserName());
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing v with the stored views; the early returns below skip the final
		// super.onClick.
		if (v == btn_login) {
			if (!isCheck) {
				showToast("请先勾选阅读相关协议");
				return;
			}
			mUserName = et_username.getText().toString();
			mPassword = et_password.getText().toString();

			if (StringUtils.isBlank(mUserName)
					|| StringUtils.isBlank(mPassword)) {
				showToast("请输入用户名或密码！");
				return;
			}
			// The username must pass StringUtils.isPhoneHomeNum; the toast appends the
			// service_phone_no string resource.
			if (!StringUtils.isPhoneHomeNum(mUserName)) {
				showToast("请输入正确的手机号码，如有疑问，请致电安行客服"
						+ getResources().getString(R.string.service_phone_no));
				return;
			}

			// A captcha is required only while its row is visible; an empty entry stops here
			// without a request.
			if (ll_verify.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_verify.getText().toString())) {
				showToast("请输入验证码！");

			} else {
				login();
			}



		} else if (v == iv_verify) {
			getVerifycode();
		} else if (v == ll_protocol) {
			if (isCheck) {
				iv_check.setBackgroundResource(R.drawable.login_uncheck_icon);
				isCheck = false;
			} else {
				iv_check.setBackgroundResource(R.drawable.login_check_icon);
				isCheck = true;
			}
		} else if (v == tv_protocol) {
			Intent intent = new Intent(LoginActivity.this,
					MessageWebActivity.class);
			intent.putExtra("url", "http://download.merchant.example/docs/licenceseller.html");
			startActivity(intent);
		} else if (v == btn_findpwd) {
			Intent intent = new Intent(LoginActivity.this,
					FindPwdPhoneActivity.class);
			startActivity(intent);
		}
		// Reached by every branch except the validation returns above, which leave before it.
		super.onClick(v);
	}


	/**
	 * Fetches the captcha image bytes on a background thread and decodes them into iv_verify on
	 * the UI thread; null or empty bytes leave the current image.
	 */
	private void getVerifycode() {

		new AsyncTask<Void, Void, Void>() {
			private byte[] tempBytes;

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// getVerifyCode is a network call, so it runs in doInBackground rather than on the
				// UI thread.
				tempBytes = DataSource.newInstance(
						"https://portal.merchant.example/portal")
						.getVerifyCode();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Also closes any waiting dialog that login() left open.
				dismissWattingDialog();
				if (tempBytes != null && tempBytes.length > 0) {
					iv_verify
							.setImageDrawable(new BitmapDrawable(BitmapFactory
									.decodeByteArray(tempBytes, 0,
											tempBytes.length)));
				}
			}
		}.execute();
	}

	/**
	 * Two-step login: casLogin checks the credentials, and only on its success does loginAfter
	 * fetch the LoginUserVO; the captcha text is sent when its row is visible, otherwise an empty
	 * string.
	 */
	private void login() {
		showWattingDialog();
		/*------------数据请求---------------*/
		DataSource.newInstance("https://portal.merchant.example/portal")
				.casLogin(this, mUserName, mPassword,ll_verify.getVisibility() == View.VISIBLE?et_verify.getText()
				.toString():"", new OnResponseListener<ResponseStatusBean>(this, false) {

					@Override
					public void onSuccess(ResponseStatusBean t, Response response) {
						// This second call uses DataSource.newInstance() without the portal base
						// URL passed to casLogin.
						DataSource.newInstance().loginAfter(new OnResponseListener<LoginUserVO>(LoginActivity.this, false) {

							@Override
							public void onSuccess(LoginUserVO t, Response response) {
								// The captcha row is hidden even when t is null, in which case the
								// user simply stays on this screen.
								ll_verify.setVisibility(View.GONE);
								dismissWattingDialog();
								if(t != null){
									LoginDao ld = new LoginDao();
									// Deleting all rows first keeps a single stored account, which
									// queryLastUser here and LogoActivity read back.
									ld.deleteAll();
									String pwd = mPassword;
									try {
										// The stored password is encrypted with
										// PubUtils.getSecretKey(); LogoActivity decrypts it with
										// the same key.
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
									// The shop id becomes the app-wide user id.
									VehicleApp.getInstance().setUserId(t.getShopId());
									launch(MainActivity.class);
									finish();
								}
							}
							@Override
							public void onFailure(String code, String msg) {
								super.onFailure(code, msg);
								dismissWattingDialog();
							}
						});
					}

					@Override
					public void onFailure(String code, String msg) {
						super.onFailure(code, msg);
						dismissWattingDialog();
					}

				}, new DealVerifyResult() {
					@Override
					public void needVerifyCode(String msg) {
						showToast(msg);
						dismissWattingDialog();
						// The message is always shown, but an image is fetched only when the row
						// was hidden, so repeated demands do not reload it.
						if(View.GONE == ll_verify.getVisibility()) {
							ll_verify.setVisibility(View.VISIBLE);
							getVerifycode();
						}
					}

					@Override
					public void verifyCodeError(String msg) {
						// On the first error the row is revealed and an image fetched without a
						// toast; while it is already visible only the message is shown and the
						// image stays.
						if(View.GONE == ll_verify.getVisibility()) {
							ll_verify.setVisibility(View.VISIBLE);
							getVerifycode();
						} else {
							showToast(msg);
						}
						dismissWattingDialog();

					}
				});
	}

	/**
	 * Callbacks casLogin uses to report captcha outcomes; LogoActivity passes null instead.
	 */
	public interface DealVerifyResult {
		/**
		 * 显示验证码
		 * @param msg
		 */
		public void needVerifyCode(String msg);

		/**
		 * 验证码错误
		 * @param msg
		 */
		public void verifyCodeError(String msg);
	}
}
