package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.lejia.biz.stub.StubServer;
import com.ralsarex.lejia.biz.ui.activity.LoginActivity;
import com.ralsarex.lejia.biz.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stub server for each test, the app pointed at it, and helpers that
 * wait for requests (they run on real threads and answer on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    /**
     * Tests log in with this account, and the shop's password in the data file must equal
     * PASSWORD.
     */
    public static final String PHONE = "13912345678";
    public static final String PASSWORD = "shop1234";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0, Paths.get("stubs/server/data.json"));
        // Set before any activity is built, because the app is pointed at the server through this
        // property.
        System.setProperty("lejia.server", server.url());
    }

    @After
    public void stopServer() throws Exception {
        // Tasks still running would answer into the next test: let them end first.
        drainTasks();
        server.stop();
        // Cleared so that a later test never reaches a stopped server.
        System.clearProperty("lejia.server");
    }

    /** Waits until the tasks queued so far have run, then lets the main looper take their results. */
    public static void drainTasks() throws Exception {
        // The serial executor runs tasks one at a time in order, so this no-op task ends only
        // after every AsyncTask queued before it.
        FutureTask<Void> drained = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        // Throws TimeoutException if those tasks take longer than ten seconds.
        drained.get(10, TimeUnit.SECONDS);
        // Delivers what the finished tasks posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds. A condition that
     * throws, as one reading views that a reply has not filled yet, answers "not yet".
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline is ten seconds from the first call, not from the last check.
        long end = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (true) {
            // Idling first delivers replies that worker threads posted since the last poll.
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // Kept only to become the cause of the timeout error.
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", last);
            }
            try {
                // Gives the request threads time to run between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept here; a second call
        // would give the next one or null.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a toast and returns its text. */
    public static String waitForToast() {
        // Any toast counts, including one shown earlier in the same test.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // An intent without a component throws NullPointerException here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails clearly when the id is not on this screen, rather than with a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    /** Logs in through LoginActivity and returns the intent it opens MainActivity with. */
    public Intent login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        Intent main = waitForStarted(login);
        // Any other screen, or none within the wait, fails the test.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Logs in with the shop's account, so later requests carry the session. */
    public void login() {
        login(PHONE, PASSWORD);
    }
}
