/*
 * Resets a forgotten password in two steps on one screen. A picture code is loaded at once.
 * sendSmsCode checks that the phone is registered before asking for an SMS code, and
 * validateSmsCode checks that code. On success validateSmsCode stores the phone and code in mPhone
 * and mSmsCode and swaps the phone panel for the password panel. resetPassword hands those stored
 * values and the new password to ResetPasswordTask, which opens the result screen or shows the
 * error. mPhone and mSmsCode are set only by a successful validation.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.PhoneisRegisted;
import com.ralsarex.lejia.biz.bean.ValidateSmsCode;
import com.ralsarex.lejia.biz.http.BaseHttp;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.ResultInfoActivity;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;

/**
 * 找回密码: step one checks the phone (registered), the picture code and the SMS code; step two
 * sets the new password and shows the result screen, whose button goes back to login.
 */
public class FindPwdPhoneActivity extends VehicleActivity {

	/**
	 * Panels for the two steps; validateSmsCode hides the first and shows the second, and nothing
	 * here switches them back.
	 */
	private View ll_step_phone;
	private View ll_step_pwd;
	private EditText et_phone;
	private EditText et_graph_code;
	private ImageView iv_graph_code;
	private EditText et_sms_code;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	/**
	 * Phone and SMS code that passed the check; used by the reset.
	 */
	private String mPhone;
	private String mSmsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_phone);
		super.initTop();
		setTitle("找回密码");

		ll_step_phone = findViewById(R.id.ll_step_phone);
		ll_step_pwd = findViewById(R.id.ll_step_pwd);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_graph_code = (EditText) findViewById(R.id.et_graph_code);
		iv_graph_code = (ImageView) findViewById(R.id.iv_graph_code);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

		// Every button uses this activity as its listener; onClick passes the click to
		// super.onClick first, then dispatches by view id.
		iv_graph_code.setOnClickListener(this);
		findViewById(R.id.btn_send_sms).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_reset_pwd).setOnClickListener(this);

		// Loaded on create so a picture is there before the user first asks for an SMS code.
		loadGraphCode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_graph_code:
			loadGraphCode();
			break;
		case R.id.btn_send_sms:
			sendSmsCode();
			break;
		case R.id.btn_next:
			validateSmsCode();
			break;
		case R.id.btn_reset_pwd:
			resetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * The phone as typed, or null after telling the user why it is refused.
	 */
	private String getPhone() {
		String phone = et_phone.getText().toString().trim();
		// The blank check comes first so that an empty field gets its own message rather than the
		// format message.
		if (StringUtils.isBlank(phone)) {
			showToast("请输入手机号码");
			return null;
		}
		if (!StringUtils.isPhoneHomeNum(phone)) {
			showToast("请输入正确的手机号码");
			return null;
		}
		return phone;
	}

	/**
	 * Shows a new picture code; the body of the reply is the image.
	 */
	private void loadGraphCode() {
		DataSource.newInstance(BaseHttp.UC_URL).getGraphCode(
				new OnResponseListener<Response>(this, false) {
					@Override
					public void onSuccess(Response result, Response response) {
						// readBody gives null for a missing body or a read error, and
						// decodeByteArray gives null for bytes that are not an image, so all three
						// cases end in the retry toast.
						byte[] bytes = readBody(response);
						Bitmap bitmap = bytes == null ? null
								: BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (bitmap != null) {
							iv_graph_code.setImageBitmap(bitmap);
						} else {
							showToast("图片验证码加载失败，请点击图片重试");
						}
					}
				});
	}

	/**
	 * Checks that the phone is registered, then asks for an SMS code with the typed picture code.
	 */
	private void sendSmsCode() {
		final String phone = getPhone();
		if (phone == null) {
			return;
		}
		// Only emptiness is checked here; whether the picture code is right is left to the server.
		final String graphCode = et_graph_code.getText().toString().trim();
		if (StringUtils.isBlank(graphCode)) {
			showToast("请输入图片验证码");
			return;
		}
		// The SMS request is made only inside the success callback of the registration check, so
		// an unregistered number never gets as far as sending.
		DataSource.newInstance(BaseHttp.UC_URL).phoneisRegistered(phone,
				new OnResponseListener<PhoneisRegisted>(this, true) {
					@Override
					public void onSuccess(PhoneisRegisted result, Response response) {
						// A null result is treated the same as an unregistered number.
						if (result == null || !result.getRegisted()) {
							showToast("该手机号未注册");
							return;
						}
						DataSource.newInstance(BaseHttp.UC_URL).sendSmsCode(phone, graphCode,
								new OnResponseListener<Response>(FindPwdPhoneActivity.this, true) {
									@Override
									public void onSuccess(Response result, Response response) {
										showToast("短信验证码已发送");
									}

									@Override
									public void onFailure(String code, String message) {
										// Refused, e.g. a wrong picture code: the message is shown
										// and a new picture code is loaded.
										if (TextUtils.isEmpty(message)) {
											showToast("短信验证码发送失败");
										}
										super.onFailure(code, message);
										// The old answer is cleared so the next attempt uses the
										// code from the newly loaded picture.
										et_graph_code.setText("");
										loadGraphCode();
									}
								});
					}
				});
	}

	/**
	 * Checks the SMS code, then shows the password step.
	 */
	private void validateSmsCode() {
		final String phone = getPhone();
		if (phone == null) {
			return;
		}
		final String smsCode = et_sms_code.getText().toString().trim();
		if (StringUtils.isBlank(smsCode)) {
			showToast("请输入短信验证码");
			return;
		}
		DataSource.newInstance(BaseHttp.UC_URL).validateSmsCode(phone, smsCode,
				new OnResponseListener<ValidateSmsCode>(this, true) {
					@Override
					public void onSuccess(ValidateSmsCode result, Response response) {
						// There are three outcomes: only the code "0000" moves on; otherwise the
						// server's message is shown when it has one, else a generic error.
						if (result != null && "0000".equals(result.getCode())) {
							// resetPassword reads these stored values, not the input fields, so
							// the reset uses exactly the phone and code that passed.
							mPhone = phone;
							mSmsCode = smsCode;
							ll_step_phone.setVisibility(View.GONE);
							ll_step_pwd.setVisibility(View.VISIBLE);
						} else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
							showToast(result.getMessage());
						} else {
							showToast("短信验证码错误");
						}
					}
				});
	}

	private void resetPassword() {
		// Unlike the phone and the codes, the passwords are not trimmed, so leading or trailing
		// spaces count, and the confirmation must match exactly.
		String password = et_new_pwd.getText().toString();
		String confirm = et_confirm_pwd.getText().toString();
		if (StringUtils.isBlank(password)) {
			showToast("请输入新密码");
			return;
		}
		if (!password.equals(confirm)) {
			showToast("两次输入的密码不一致");
			return;
		}
		// The values are passed by position and read as params[0..2] in doInBackground, so their
		// order must not change.
		new ResetPasswordTask(this).execute(mPhone, password, mSmsCode);
	}

	/**
	 * Reads the whole body of a reply, or null when there is none.
	 */
	static byte[] readBody(Response response) {
		// A missing response or body returns null, the same as a read failure, so callers only
		// handle one failure case.
		if (response == null || response.getBody() == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = response.getBody().in();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The body is copied in 1024-byte chunks until read returns -1; for example a
			// 2500-byte body takes reads of 1024, 1024 and 452.
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			// On a read error any bytes already copied are dropped.
			return null;
		} finally {
			// The stream is closed on both the success and the error path; a failure to close is
			// only printed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Params: phone, new password, SMS code. On success the result screen opens in place of this
	 * one.
	 */
	class ResetPasswordTask extends LoadingDialog<String, Boolean> {

		/**
		 * Set only when the call throws; if the call returns false without throwing, it stays null
		 * and the generic message is shown.
		 */
		private String mError;

		public ResetPasswordTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Boolean doInBackground(String... params) {
			try {
				return DataSource.newInstance(BaseHttp.UC_URL).resetPassword(params[0], params[1],
						params[2]);
			} catch (AppException e) {
				// Shown on the main thread.
				mError = e.getMessage();
				return false;
			}
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			// Checking for null first avoids unboxing a null Boolean, so a null result counts as
			// failure.
			if (result != null && result) {
				Intent intent = new Intent(mActivity, ResultInfoActivity.class);
				intent.putExtra(ResultInfoActivity.TITLE, "重置登录密码");
				intent.putExtra(ResultInfoActivity.RESULT_INFO, "密码重置成功，请使用新密码登录");
				intent.putExtra(ResultInfoActivity.TEXT_APPLY, "返回登录");
				intent.putExtra(ResultInfoActivity.CLICK_TO, LoginActivity.class);
				launch(intent);
				// Finishing means back from the result screen does not return to this form.
				finish();
			} else {
				showToast(TextUtils.isEmpty(mError) ? "密码重置失败" : mError);
			}
		}
	}
}
