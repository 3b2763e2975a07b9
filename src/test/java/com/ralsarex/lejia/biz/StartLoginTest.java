/*
 * Robolectric tests of the app's start screen and its login screen, run against the server that
 * ServerCase provides. They use helpers inherited from ServerCase: login, waitForStarted, click,
 * type, waitForToast, waitUntil and open, plus the server field and the PHONE and PASSWORD values.
 * The start tests run LogoActivity and check which screen it opens next, depending on whether a
 * login was stored earlier and on the server's current shop password.
 */
package com.ralsarex.lejia.biz;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.lejia.biz.ui.activity.LoginActivity;
import com.ralsarex.lejia.biz.ui.activity.LogoActivity;
import com.ralsarex.lejia.biz.ui.activity.MainActivity;
import com.ralsarex.lejia.biz.ui.activity.MessageWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the login. */
public class StartLoginTest extends ServerCase {

    /**
     * Builds LogoActivity through its full lifecycle and returns the Intent of the activity it
     * goes on to start.
     */
    private Intent startApp() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Advances the main looper clock by one second and runs the tasks due by then, so work the
        // logo screen posts with a delay of up to a second can fire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return waitForStarted(logo);
    }

    @Test
    public void freshStartLandsOnLogin() {
        // With no stored user, the start has nothing to log in with and ends on LoginActivity.
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void loginThenNextStartLogsInByItself() {
        login();
        // The successful login() leaves a stored user, so the next start goes straight to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());
        // The stored password is encrypted.
        assertTrue(!PASSWORD.equals(new com.ralsarex.lejia.biz.db.LoginDao().queryLastUser().getPwd()));
    }

    @Test
    public void changedPasswordFallsBackToLogin() {
        login();
        // Changing the password in the server state makes the stored credentials stale, so the
        // automatic login fails.
        server.state().getAsJsonObject("shop").addProperty("password", "other999");
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void inputChecksRefuse() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks refuse in this order: empty fields, then a malformed phone number, then the
        // unticked agreement.
        click(login, R.id.btn_login);
        assertEquals("请输入用户名或密码！", waitForToast());
        type(login, R.id.et_username, "12345");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        assertTrue(waitForToast().startsWith("请输入正确的手机号码"));
        type(login, R.id.et_username, PHONE);
        // The test expects this click to leave the agreement unticked.
        click(login, R.id.ll_protocol);
        click(login, R.id.btn_login);
        assertEquals("请先勾选阅读相关协议", waitForToast());
        // None of the three refusals may have started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordThenCaptcha() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        assertEquals("用户名或密码错误", waitForToast());
        // The server now asks for a picture code: the row appears and the picture loads.
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        // Polls until the captcha row is visible and its picture has loaded.
        waitUntil(() -> login.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE
                && ((ImageView) login.findViewById(R.id.iv_verify)).getDrawable() != null);
        // Chooses a code that differs from the server's current captcha: "1111" if the captcha is
        // "0000", otherwise "0000".
        type(login, R.id.et_verify, "0000".equals(server.captchaCode()) ? "1111" : "0000");
        click(login, R.id.btn_login);
        // Checking !isFinishing confirms that the wrong code left the screen open.
        waitUntil(() -> !login.isFinishing() && "验证码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_verify, server.captchaCode());
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_protocol);
        // Tapping the agreement text starts MessageWebActivity, and opening that intent must
        // succeed.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(MessageWebActivity.class.getName(), page.getComponent().getClassName());
        assertNotNull(open(page));
    }
}
