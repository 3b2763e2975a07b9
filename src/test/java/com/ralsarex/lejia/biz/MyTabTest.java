/*
 * Robolectric tests of the my tab, the coupon statistics and the message screen, run against the
 * JSON in server.state(). myTab logs in, opens tab 2 and waits for the shop data, and from() taps
 * an entry, checks which activity it starts and opens it. openMessages fills the messageScreen and
 * list fields, which drag, pull, row and tap then use, so it must be called first. Gestures are
 * sent as touch events at the root view with list-relative coordinates turned into window ones,
 * and each drag is followed by idling the main looper.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralsarex.lejia.biz.bean.MessageBean;
import com.ralsarex.lejia.biz.ui.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my tab, the messages and the coupon statistics. */
public class MyTabTest extends ServerCase {
    /**
     * Set by openMessages; stays null in tests that do not call it.
     */
    private MessageActivity messageScreen;
    private ListView list;

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Index 2 is the my tab and 3 the settings tab.
     */
    private static void tab(Activity main, int index) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
    }

    private MainActivity myTab() {
        MainActivity main = open(login(PHONE, PASSWORD));
        tab(main, 2);
        View v = main.findViewById(android.R.id.content);
        // Waits for both the shop name and the account line, which may arrive separately.
        waitUntil(() -> text(v, R.id.tv_name).length() > 0 && text(v, R.id.tv_account_info).length() > 0);
        return main;
    }

    private static <T extends Activity> T from(Activity a, int id, Class<T> type) {
        click(a, id);
        Intent next = waitForStarted(a);
        // Fails here if the tap started some other screen, before the wrong activity is opened.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private JsonArray messages() {
        return server.state().getAsJsonArray("messages");
    }

    /**
     * Null when no message has that id, which is how a deletion is checked.
     */
    private String status(int id) {
        for (JsonElement m : messages()) {
            if (m.getAsJsonObject().get("msgId").getAsInt() == id) {
                return m.getAsJsonObject().get("messageStatus").getAsString();
            }
        }
        return null;
    }

    private void openMessages() {
        messageScreen = from(myTab(), R.id.rl_pushmessage, MessageActivity.class);
        list = messageScreen.findViewById(android.R.id.list);
        // More than 2 items means rows beyond the header and footer.
        waitUntil(() -> list.getCount() > 2);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // lays the rows out
    }

    /** A finger from (x0, y0) to (x1, y1) on the list; it stops before lifting, so no fling. */
    private void drag(float x0, float y0, float x1, float y1) {
        // List coordinates plus its window location give the window position the root view needs.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            float f = Math.min(i, 10) / 10f;
            // Times go 10 ms apart; i / 11 is 1 only at i = 11, so the UP comes 100 ms after the
            // last move, at t + 210, with no speed left to fling. With equal start and end points
            // the gesture is a tap.
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + i / 11 * 100,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0));
        }
        // Lets scrolling and animations settle before the next gesture.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Scrolls to the top (down) or the end with the finger, then pulls once more. */
    private void pull(boolean down) {
        // 20 px in from each edge, so the finger starts inside the list.
        float top = 20, bottom = list.getHeight() - 20;
        // For a pull down the finger moves from top to bottom until the list is at its top; the
        // drag after the loop is the pull itself. The loop never ends if the list can always
        // scroll.
        while (list.canScrollVertically(down ? -1 : 1)) {
            drag(100, down ? top : bottom, 100, down ? bottom : top);
        }
        drag(100, down ? top : bottom, 100, down ? bottom : top);
    }

    /** The row of the message with that text, brought into sight. */
    private View row(String content) {
        int i = 1;
        // Starts past the header at position 1; if no message holds the text, the search runs into
        // the footer and fails.
        while (!((MessageBean) list.getItemAtPosition(i)).getMessageContent().contains(content)) {
            i++;
        }
        list.setSelection(i);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // A child's index is its adapter position less the first visible one.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private void tap(View row, float x) {
        // Top plus half the height gives the row's middle, relative to the list.
        float y = row.getTop() + row.getHeight() / 2;
        drag(x, y, x, y);
    }

    @Test
    public void myTabShowsShopAndOpensEntries() {
        MainActivity main = myTab();
        View v = main.findViewById(android.R.id.content);
        assertEquals("乐嘉汽车服务中心（朝阳店）", text(v, R.id.tv_name));
        // The balance of 8560 shows here with no decimals, unlike the 8560.00 on the account
        // screen.
        assertEquals("账户余额：8560元", text(v, R.id.tv_account_info));
        waitUntil(() -> v.findViewById(R.id.iv_havemessage).getVisibility() == View.VISIBLE);
        // With the shop's menu as first loaded the bill entry stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.ll_my_bill).getVisibility());
        from(main, R.id.tv_my_lejiaquan, MyLejiaquanActivity.class);
        MyAccountActivity account = from(main, R.id.tv_my_account, MyAccountActivity.class);
        assertEquals("8560.00", text(account.findViewById(android.R.id.content), R.id.tv_account_no));
        TelephonyManager tm = main.getSystemService(TelephonyManager.class);
        // With no SIM card a toast refuses the call; with one ready an ACTION_CALL is started.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(main, R.id.tv_contact_svc);
        assertTrue(ShadowToast.showedToast("暂无sim卡无法拨打电话!"));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        click(main, R.id.tv_contact_svc);
        Intent call = waitForStarted(main);
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
        // Menu "order" gets the bill entry; with all read the mark goes (seen on coming back).
        server.state().getAsJsonObject("shop").addProperty("menu", "order");
        // Every message gets status 2001; switching to tab 3 and back reloads the tab.
        for (JsonElement m : messages()) {
            m.getAsJsonObject().addProperty("messageStatus", "2001");
        }
        tab(main, 3);
        tab(main, 2);
        waitUntil(() -> v.findViewById(R.id.iv_havemessage).getVisibility() == View.GONE
                && v.findViewById(R.id.ll_my_account).getVisibility() == View.GONE
                && v.findViewById(R.id.ll_my_bill).getVisibility() == View.VISIBLE);
        from(main, R.id.tv_my_bill, MyBillActivity.class);
    }

    @Test
    public void couponKindsShowSoldAndUsed() {
        ListView lv = from(myTab(), R.id.tv_my_lejiaquan, MyLejiaquanActivity.class).findViewById(R.id.lv_quan);
        // The list shows three coupon kinds, each with its sold and used counts.
        waitUntil(() -> lv.getChildCount() == 3);
        String shown = "";
        for (int i = 0; i < 3; i++) {
            shown += text(lv.getChildAt(i), R.id.tv_name) + " " + text(lv.getChildAt(i), R.id.tv_statistic) + ";";
        }
        assertEquals("精致洗车券 已卖出5张  已使用3张;小保养套餐券 已卖出3张  已使用2张;四轮定位券 已卖出2张  已使用1张;", shown);
    }

    @Test
    public void messagesPageOfTenPullUpAppendsPullDownReloads() {
        openMessages();
        // The header, a page of ten and the footer.
        assertEquals(12, list.getCount()); // header, ten, footer
        MessageBean bean = (MessageBean) list.getItemAtPosition(1);
        assertEquals(bean.getMessageTitle(), text(list.getChildAt(1), R.id.tv_msg_name));
        assertEquals("2002".equals(bean.getMessageStatus()) ? View.VISIBLE : View.INVISIBLE,
                list.getChildAt(1).findViewById(R.id.iv_have_message).getVisibility());
        pull(false);
        waitUntil(() -> list.getCount() == 14); // the other two of type 2003
        // Removed on the server before pulling down, so the reload must leave it out.
        messages().remove(0); // message 1, of today
        pull(true);
        // Back to one page of ten between header and footer, checked below to exclude message 1.
        waitUntil(() -> list.getCount() == 12);
        for (int i = 1; i <= 10; i++) {
            assertTrue(((MessageBean) list.getItemAtPosition(i)).getMsgId() != 1);
        }
    }

    @Test
    public void tapMarksReadAndOpensTarget() {
        openMessages();
        View row = row("春节期间");
        // x = 100 is on the row's front layer, away from the delete button.
        tap(row, 100);
        Intent view = waitForStarted(messageScreen);
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/notice/spring.html",
                view.getAction() + " " + view.getDataString());
        // The row's mark goes at once; the server's status changes only after the request, hence
        // the wait.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_have_message).getVisibility());
        waitUntil(() -> "2001".equals(status(3)));
        // An order message opens its order where the status says (45: the upload screen as detail).
        tap(row("L20008"), 100);
        Intent order = waitForStarted(messageScreen);
        assertEquals(OrderUploadActivity.class.getName(), order.getComponent().getClassName());
        // The detail screen is the upload screen given the title 订单详情.
        assertEquals("订单详情", order.getExtras().getString("title"));
    }

    @Test
    public void swipeDeletesOneAndButtonDeletesAll() {
        openMessages();
        View row = row("L20001");
        float y = row.getTop() + 30;
        // A swipe left from 70 px short of the right edge to x = 20.
        drag(list.getWidth() - 70, y, 20, y);
        View del = row.findViewById(R.id.btn_del);
        assertEquals("删除", text(row, R.id.btn_del));
        // The front layer must have moved left by at least the button's width, uncovering the
        // delete button.
        assertTrue(row.findViewById(R.id.front).getTranslationX() <= -del.getWidth());
        // Taps the middle of the delete button, which lies at the right edge.
        tap(row, list.getWidth() - del.getWidth() / 2);
        // Message 1 leaves the server and the list loses one row.
        waitUntil(() -> status(1) == null && list.getCount() == 11);
        // The other twelve of the thirteen messages stay.
        assertEquals(12, messages().size());
        click(messageScreen, R.id.btn_right);
        // btn_right deletes all messages, and the empty notice then shows.
        waitUntil(() -> messages().size() == 0);
        assertEquals(View.VISIBLE, messageScreen.findViewById(R.id.tv_nomessage).getVisibility());
    }

    @Test
    public void refusedTapAndDeletesLeaveTheScreenOpen() throws Exception {
        openMessages();
        // An empty sessions object leaves the logged-in session unknown to the server, so every
        // request below is refused.
        server.state().getAsJsonObject("auth").add("sessions", new JsonObject()); // the session ran out
        View row = row("L20001");
        tap(row, 100);
        float y = row.getTop() + 30;
        drag(list.getWidth() - 70, y, 20, y);
        tap(row, list.getWidth() - row.findViewById(R.id.btn_del).getWidth() / 2);
        click(messageScreen, R.id.btn_right);
        // Runs the pending background tasks, so every refused request has been answered before
        // checking.
        drainTasks();
        assertFalse(messageScreen.isFinishing());
        // Nothing was deleted: all 13 messages remain.
        assertEquals(13, messages().size());
        // The login screen opens on a task of its own, with nothing left behind it.
        Intent login = shadowOf(messageScreen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set, whatever other flags the intent
        // has.
        assertEquals(flags, login.getFlags() & flags);
    }
}
