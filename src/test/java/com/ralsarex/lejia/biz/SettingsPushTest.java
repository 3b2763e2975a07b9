/*
 * Covers the settings tab and the push-message receiver. openSettings logs in, opens the main
 * screen and clicks tab 3. The version test sets the "update.version" system property so the
 * update check reports a newer version. push broadcasts a received-message intent to the app's
 * package and returns the next started activity. pushOrder keeps waiting after that, because the
 * screen for an order only opens once its lookup reply arrives.
 */
package com.ralsarex.lejia.biz;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.db.LoginDao;
import com.ralsarex.lejia.biz.ui.activity.AboutActivity;
import com.ralsarex.lejia.biz.ui.activity.LoginActivity;
import com.ralsarex.lejia.biz.ui.activity.LogoActivity;
import com.ralsarex.lejia.biz.ui.activity.MainActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderDetailActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderUploadActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderXicheDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and push messages. */
public class SettingsPushTest extends ServerCase {

    /** Logs in and shows the settings tab of the main screen. */
    private MainActivity openSettings() {
        MainActivity main = open(login(PHONE, PASSWORD));
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        // Idling lets the settings tab finish its posted work before the test reads its views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void versionUpdateCheckAndAbout() {
        MainActivity main = openSettings();
        assertEquals("当前版本：1.0.0", ((TextView) main.findViewById(R.id.tv_current_version)).getText().toString());
        click(main, R.id.rl_check_version);
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // System properties are process-wide, so the finally block clears this one even when the
        // wait times out, keeping it out of later tests.
        System.setProperty("update.version", "1.0.1");
        try {
            click(main, R.id.rl_check_version);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "最新版本：1.0.1"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            System.clearProperty("update.version");
        }
        click(main, R.id.ll_about);
        AboutActivity about = open(waitForStarted(main));
        assertEquals("版本：1.0.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void logoutThenRestartStaysOnLogin() {
        MainActivity main = openSettings();
        click(main, R.id.btn_logout);
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears the saved password, the server's sessions and the app's cookies. A fresh
        // LogoActivity then goes to login rather than to the main screen.
        waitUntil(() -> "".equals(new LoginDao().queryLastUser().getPwd()));
        assertEquals(0, server.state().getAsJsonObject("auth").getAsJsonObject("sessions").entrySet().size());
        assertTrue(VehicleApp.getInstance().getCookieMap().isEmpty());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Advancing the looper's clock by one second runs LogoActivity's delayed work.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), waitForStarted(logo).getComponent().getClassName());
    }

    /** Sends a custom message the way the push SDK does, and returns what it opened, if anything. */
    private static Intent push(String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // Limiting the broadcast to the app's package delivers it only to the app's own receivers.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // Returns null when the message opened nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushedPageOpensInViewer() {
        Intent view = push("{\"ot\":\"o2\",\"url\":\"http://news.example/a.html\"}");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/a.html", view.getDataString());
    }

    /** Pushes an order message and waits for the screen it opens (lookups run one after another). */
    private Intent pushOrder(String lineitemId) {
        // The "as" value is a string holding escaped JSON; for L20012 it is
        // {"lineitemId":"L20012"}. If push already caught the screen, the wait ends at once;
        // otherwise it waits for the lookup reply.
        Intent[] started = {push("{\"ot\":\"o1\",\"ap\":\"b1\",\"as\":\"{\\\"lineitemId\\\":\\\"" + lineitemId + "\\\"}\"}")};
        waitUntil(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void pushedOrderOpensScreenByStatus() {
        login();
        // Which screen opens depends on the order: L20012 gets the detail, L20004 the wash detail,
        // and L20005 and L20009 the upload screen with different titles.
        Intent detail = pushOrder("L20012");
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("小保养套餐", ((OrderBean) detail.getSerializableExtra("order")).getCommodityName());
        Intent wash = pushOrder("L20004");
        assertEquals(OrderXicheDetailActivity.class.getName(), wash.getComponent().getClassName());
        Intent upload = pushOrder("L20005");
        assertEquals(OrderUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("上传资料", upload.getStringExtra("title"));
        assertEquals("订单详情", pushOrder("L20009").getStringExtra("title"));
    }

    @Test
    public void otherOrMalformedMessagesOpenNothing() {
        login();
        // The four messages are: not JSON, "o2" without a url, a different "ot" value, and "ap"
        // "b2" instead of "b1". None may open anything.
        for (String msg : new String[] {"not json", "{\"ot\":\"o2\"}", "{\"ot\":\"o9\",\"url\":\"http://x.example\"}",
                "{\"ot\":\"o1\",\"ap\":\"b2\",\"as\":\"{\\\"lineitemId\\\":\\\"L20012\\\"}\"}"}) {
            assertNull(msg, push(msg));
        }
        // An unknown order opens nothing: the next order pushed is the first thing opened.
        assertNull(push("{\"ot\":\"o1\",\"ap\":\"b1\",\"as\":\"{\\\"lineitemId\\\":\\\"L99999\\\"}\"}"));
        assertEquals("L20012", ((OrderBean) pushOrder("L20012").getSerializableExtra("order")).getLineitemId());
        // After idling again, nothing else has started, so the unknown order's lookup never opens
        // a late screen.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
