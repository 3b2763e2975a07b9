/*
 * Walks the password-reset flow against the stub server. openReset reaches the reset screen from
 * the login link and waits for the picture code image. sendSms fills in the phone and the server's
 * current captcha code, and the tests then type the server's SMS code and a new password. They
 * check the result screen, that only the new password logs in, that an unregistered phone and a
 * wrong SMS code are refused, and that opening the reset screen leaves the main screen's requests
 * working.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralsarex.lejia.biz.pub.ui.activity.ResultInfoActivity;
import com.ralsarex.lejia.biz.ui.activity.FindPwdPhoneActivity;
import com.ralsarex.lejia.biz.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Password reset. */
public class PasswordResetTest extends ServerCase {

    /** Opens the reset screen from the login screen's link, with its picture code loaded. */
    private FindPwdPhoneActivity openReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_findpwd);
        FindPwdPhoneActivity find = open(waitForStarted(login));
        // The picture code arrives in a reply, so the image stays empty until then.
        waitUntil(() -> ((ImageView) find.findViewById(R.id.iv_graph_code)).getDrawable() != null);
        return find;
    }

    private void sendSms(FindPwdPhoneActivity find, String phone) {
        type(find, R.id.et_phone, phone);
        // The code is read from the server, so the typed value always matches whatever it
        // generated.
        type(find, R.id.et_graph_code, server.captchaCode());
        click(find, R.id.btn_send_sms);
    }

    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetThenOnlyNewPasswordLogsIn() {
        FindPwdPhoneActivity find = openReset();
        sendSms(find, PHONE);
        waitForToast("短信验证码已发送");
        type(find, R.id.et_sms_code, server.smsCode(PHONE));
        click(find, R.id.btn_next);
        waitUntil(() -> find.findViewById(R.id.ll_step_pwd).getVisibility() == View.VISIBLE);
        type(find, R.id.et_new_pwd, "new5678");
        type(find, R.id.et_confirm_pwd, "new5678");
        click(find, R.id.btn_reset_pwd);
        ResultInfoActivity result = open(waitForStarted(find));
        assertEquals("密码重置成功，请使用新密码登录", ((TextView) result.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("重置登录密码", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回登录", ((Button) result.findViewById(R.id.btn_apply)).getText().toString());
        click(result, R.id.btn_apply);
        assertEquals(LoginActivity.class.getName(), waitForStarted(result).getComponent().getClassName());

        // login asserts that MainActivity opened, so this proves the new password works; the old
        // one below must get the error toast.
        login(PHONE, "new5678");
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.et_username, PHONE);
        type(old, R.id.et_password, PASSWORD);
        click(old, R.id.btn_login);
        waitForToast("用户名或密码错误");
    }

    @Test
    public void resetScreenLeavesTheApiEndpointAlone() {
        Activity main = open(login(PHONE, PASSWORD));
        openReset(); // its calls go to the user center
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        ViewGroup badge = main.findViewById(R.id.fl_tip_wrapper_daifaknkui);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getChildCount() == 1);
    }

    @Test
    public void unknownPhoneAndWrongSmsCodeAreRefused() {
        FindPwdPhoneActivity find = openReset();
        sendSms(find, "13800000000");
        waitForToast("该手机号未注册");
        // No SMS code is stored for an unregistered phone.
        assertNull(server.smsCode("13800000000"));

        sendSms(find, PHONE);
        waitForToast("短信验证码已发送");
        // Picks a code that surely differs from the real one: "000000", or "111111" when the real
        // code is "000000".
        String wrong = "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000";
        type(find, R.id.et_sms_code, wrong);
        click(find, R.id.btn_next);
        waitForToast("短信验证码错误");
        // After a wrong code, the new-password step stays GONE.
        assertEquals(View.GONE, find.findViewById(R.id.ll_step_pwd).getVisibility());
    }
}
