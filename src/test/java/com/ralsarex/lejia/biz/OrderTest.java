/*
 * Drives the order screens against the stub server from ServerCase. Tests edit or read the
 * server's "orders" array through order and get, open activities with Robolectric, click views,
 * and then check both the screen text and the server state. shown, ids and row find the visible
 * tab's ListView and map order ids to adapter positions, and pull simulates scroll-then-drag
 * gestures. Replies arrive asynchronously, so nearly every check goes through waitUntil, which
 * idles the main looper until a row count or a text matches.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.ui.activity.*;
import com.ralsarex.lejia.biz.ui.util.FragmentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The order tab, the order lists, the order detail and the car wash detail. */
public class OrderTest extends ServerCase {

    /**
     * Compares each element's lineitemId with the id. An id that is not present fails the test
     * with an AssertionError naming it, rather than returning null.
     */
    private JsonObject order(String id) {
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            if (id.equals(e.getAsJsonObject().get("lineitemId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /**
     * A missing key makes Gson's get return null, so getAsString then throws a
     * NullPointerException.
     */
    private String get(String id, String key) {
        return order(id).get(key).getAsString();
    }

    /**
     * A view that is hidden or gone reads as "-", so an assertion can tell it apart from a visible
     * view with empty text. The cast also accepts buttons, since Button extends TextView.
     */
    private static String text(View v) {
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * The greedy pattern removes everything up to the last dot, e.g. ".ui.activity.PhotoActivity"
     * becomes "PhotoActivity", so assertions compare bare class names.
     */
    private static String name(Intent in) {
        return in.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Waits instead of reading once, because the toast only appears after a reply reaches the main
     * looper.
     */
    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static OrderListActivity openList(String tag) {
        return open(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("tag", tag));
    }

    /** The list of the tab shown (hidden tabs are GONE), once it holds the rows (plus header and footer). */
    private static ListView shown(Activity a, int rows) {
        // The one-element array lets the lambda hand back the list it finds. When several children
        // are visible, the last one wins. While no child is visible, l[0] stays null and the call
        // throws, which waitUntil treats as not yet. The count includes header and footer, so
        // shown(a, 20) waits for 22 items.
        ViewGroup w = a.findViewById(R.id.fl_wrapper);
        ListView[] l = new ListView[1];
        waitUntil(() -> {
            for (int i = 0; i < w.getChildCount(); i++) {
                if (w.getChildAt(i).getVisibility() == View.VISIBLE) {
                    l[0] = (ListView) w.getChildAt(i).findViewById(android.R.id.list);
                }
            }
            return l[0].getCount() == rows + 2;
        });
        return l[0];
    }

    /** List positions of the orders shown, by id. */
    private static TreeMap<String, Integer> ids(ListView l) {
        TreeMap<String, Integer> ids = new TreeMap<String, Integer>();
        // Starting at 1 and stopping before the last item skips the header and the footer. The
        // TreeMap sorts by id, which makes keySet strings such as "[L20001, L20003]" stable; a
        // duplicate id keeps its later position.
        for (int i = 1; i < l.getCount() - 1; i++) ids.put(((OrderBean) l.getAdapter().getItem(i)).getLineitemId(), i);
        return ids;
    }

    private static View row(ListView l, String id) {
        // Builds a fresh row through the adapter, so an off-screen order works too. An unknown id
        // gives a null position, and unboxing it throws.
        return l.getAdapter().getView(ids(l).get(id), null, l);
    }

    /** Scrolls to the list's end (dir -1) or start (1), then drags the widget that way. */
    private static void pull(ListView l, int dir) {
        // For dir -1 this scrolls by +300 until the footer is visible; for dir 1 it scrolls by
        // -300 until position 0 is visible. The 50-step cap keeps a list that never reaches its
        // edge from looping forever.
        for (int k = 0; k < 50 && (dir < 0 ? l.getLastVisiblePosition() < l.getCount() - 1 : l.getFirstVisiblePosition() > 0); k++) {
            l.scrollListBy(-dir * 300);
        }
        // The events go to the list's parent, the view that handles the drag.
        View p = (View) l.getParent();
        long t = SystemClock.uptimeMillis();
        // Twelve events, all at x 100: DOWN at i 0, MOVE for i 1 to 10, UP at i 11, each 10 ms
        // apart. y moves dir*40 per step, so dir 1 drags from 200 to 600 and dir -1 from 200 to
        // -200.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 200 + dir * Math.min(i, 10) * 40, 0));
        }
    }

    /** The texts of the wrapper's badges, "-" while it is hidden. */
    private static String badge(Activity a, int id) {
        ViewGroup g = a.findViewById(id);
        if (g.getVisibility() != View.VISIBLE) return "-";
        String s = "";
        // Each child adds its text and ";", so one badge "3" gives "3;" and a hidden child adds
        // "-;".
        for (int i = 0; i < g.getChildCount(); i++) s += text(g.getChildAt(i)) + ";";
        return s;
    }

    @Test
    public void orderTabBadgesOpenListTabs() {
        // Set before the main screen loads, so the first badge counts already include this change.
        order("L20008").addProperty("totalStatus", "42");
        Activity main = open(login(PHONE, PASSWORD));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        waitUntil(() -> "3;".equals(badge(main, R.id.fl_tip_wrapper_daifaknkui)));
        // The fl_tip_wrapper_jiesuan wrapper is hidden here, so it reads "-".
        assertEquals("5;-", badge(main, R.id.fl_tip_wrapper_fuwu) + badge(main, R.id.fl_tip_wrapper_jiesuan));
        click(main, R.id.btn_jiesuan);
        // Each button opens OrderListActivity with its own tag extra: "3" for btn_jiesuan and "2"
        // for btn_fuwu.
        assertEquals("3", waitForStarted(main).getStringExtra("tag"));
        click(main, R.id.btn_fuwu);
        Intent in = waitForStarted(main);
        assertEquals("2", in.getStringExtra("tag"));
        OrderListActivity a = open(in);
        assertEquals("服务中", text(row(shown(a, 5), "L20008").findViewById(R.id.tv_desc)));
        // The list screen's tv_wait and tv_ing counts match the main screen's badges, 3 and 5.
        waitUntil(() -> "3".equals(text(a, R.id.tv_wait)) && "5".equals(text(a, R.id.tv_ing)));
        click(a, R.id.rb_all);
        shown(a, 3);
        // The finished list's size never reaches the hidden to-settle badge.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fl_pay).getVisibility());
        assertEquals("", text(a, R.id.tv_pay));
        // A count that fell to 0 comes back when the tab shows again, and each reply leaves one badge.
        order("L20008").addProperty("totalStatus", "45");
        // Switching to tab 0 and back to tab 1 makes the main screen ask for the counts again.
        tabs.getChildTabViewAt(0).performClick();
        tabs.getChildTabViewAt(1).performClick();
        waitUntil(() -> "1;".equals(badge(main, R.id.fl_tip_wrapper_jiesuan)));
        assertEquals("3;4;", badge(main, R.id.fl_tip_wrapper_daifaknkui) + badge(main, R.id.fl_tip_wrapper_fuwu));
    }

    @Test
    public void pullUpAppendsPullDownReloads() {
        login();
        for (int i = 10; i < 32; i++) {
            // Serializing and reparsing gives each copy its own object. The loop makes 22 copies,
            // P10 to P31, with orderTime minutes 10 to 31.
            JsonObject o = new JsonParser().parse(order("L20002").toString()).getAsJsonObject();
            o.addProperty("lineitemId", "P" + i);
            o.addProperty("orderTime", "2001-01-01 10:" + i + ":00");
            server.state().getAsJsonArray("orders").add(o);
        }
        OrderListActivity a = openList("1");
        ListView l = shown(a, 20);
        pull(l, -1);
        // The first page holds 20 rows; pulling up appends the rest for 25 in all, and P10 is
        // expected in the last row, position 25.
        assertEquals(25, (int) ids(shown(a, 25)).get("P10"));
        waitUntil(() -> "25".equals(text(a, R.id.tv_wait)));
        // Pulling down reloads from the start, so the list drops back to one page of 20.
        pull(l, 1);
        shown(a, 20);
    }

    @Test
    public void acceptOnRowTakesItOff() {
        login();
        OrderListActivity a = openList("1");
        View r = row(shown(a, 3), "L20002");
        assertEquals("京B67890 金额：￥1600 接受", text(r.findViewById(R.id.tv_user)) + " "
                + text(r.findViewById(R.id.tv_money)) + " " + text(r.findViewById(R.id.btn_op)));
        // Accepting removes the row, shows a toast, and sets the server's totalStatus to "40".
        r.findViewById(R.id.btn_op).performClick();
        toast("成功接收该单！");
        assertEquals("[L20001, L20003]", ids(shown(a, 2)).keySet().toString());
        assertEquals("40", get("L20002", "totalStatus"));
        // The reload after the pull brings the tv_wait count down to 2.
        pull(shown(a, 2), 1);
        waitUntil(() -> "2".equals(text(a, R.id.tv_wait)));
    }

    /** Opens the detail of an awaiting-feedback order from its row, as the user does. */
    private OrderDetailActivity detail(String id) {
        login();
        OrderListActivity a = openList("1");
        // The row's front view is the part that opens the detail when clicked.
        row(shown(a, 3), id).findViewById(R.id.front).performClick();
        return open(waitForStarted(a));
    }

    @Test
    public void detailShowsOrderCallsAndAccepts() {
        OrderDetailActivity d = detail("L20001");
        // The first ten views line up, in order, with the ten keys below; tv_jine and tv_status
        // are checked against fixed text.
        int[] views = {R.id.tv_order_num, R.id.tv_user, R.id.tv_tel, R.id.tv_car_num, R.id.tv_car_model, R.id.tv_name,
                R.id.tv_count, R.id.tv_remark, R.id.tv_order_time, R.id.tv_appoint_time, R.id.tv_jine, R.id.tv_status};
        String want = "", shows = "";
        for (String k : "lineitemId contactsName contactsPhone carNumber vehicle commodityName saleVolume clientRemark orderTime appointmentTime".split(" ")) {
            want += get("L20001", k) + "|";
        }
        for (int id : views) shows += text(d, id) + "|";
        assertEquals(want + "280.00|待反馈|", shows);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_op_wrapper).getVisibility());
        ((GridView) d.findViewById(R.id.gridView_remark)).performItemClick(null, 1, 1);
        Intent photo = waitForStarted(d);
        assertEquals("PhotoActivity 1 2", name(photo) + " "
                + photo.getIntExtra("ID", -1) + " " + photo.getStringArrayListExtra("fileUrl").size());
        // The absent-SIM round ends with a toast, and the ready round starts a call. The toast
        // check after the loop therefore relies on the ready round showing no toast of its own.
        for (int sim : new int[] {TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_READY}) {
            shadowOf(d.getSystemService(TelephonyManager.class)).setSimState(sim);
            click(d, R.id.tv_tel);
            Dialog call = ShadowDialog.getLatestDialog();
            assertEquals("13800001111", text(call.findViewById(R.id.tv_dialog_call)));
            call.findViewById(R.id.tv_dialog_call).performClick();
        }
        assertEquals("sim卡不可用", ShadowToast.getTextOfLatestToast());
        Intent dial = waitForStarted(d);
        assertEquals(Intent.ACTION_CALL + " tel:13800001111", dial.getAction() + " " + dial.getData());
        // Accepting L20001 opens OrderUploadActivity, and the bean in the intent carries the same
        // "40" the server now holds.
        click(d, R.id.btn_accept);
        Intent next = waitForStarted(d);
        assertEquals("OrderUploadActivity 40 40", name(next) + " " + ((OrderBean) next.getSerializableExtra("order"))
                .getTotalStatus() + " " + get("L20001", "totalStatus"));
    }

    @Test
    public void refuseRecordsChosenReason() {
        OrderDetailActivity d = detail("L20002");
        click(d, R.id.btn_refuse);
        Dialog reasons = ShadowDialog.getLatestDialog();
        String shows = "";
        for (int id : new int[] {R.id.cancel1, R.id.cancel2, R.id.cancel3, R.id.cancel4}) shows += text(reasons.findViewById(id)) + " ";
        assertEquals("人手不足 工位不足 非营业时间 其他原因 ", shows);
        // Choosing the third reason records that reason's text and status "62" on the server, then
        // finishes the detail screen.
        reasons.findViewById(R.id.cancel3).performClick();
        toast("您已拒绝该单！");
        assertEquals("62 非营业时间", get("L20002", "totalStatus") + " " + get("L20002", "cancelReason"));
        assertEquals(true, d.isFinishing());
    }

    @Test
    public void carWashAcceptStartAndSettlement() {
        // For L20003, accepting opens OrderXicheDetailActivity instead of the upload screen.
        OrderDetailActivity d = detail("L20003");
        click(d, R.id.btn_accept);
        OrderXicheDetailActivity x = open(waitForStarted(d));
        waitUntil(() -> "已接单".equals(text(x, R.id.tv_status)));
        click(x, R.id.btn_start);
        waitUntil(() -> "服务中".equals(text(x, R.id.tv_status)));
        // After start, the status is "42" and btn_start is hidden, so its text reads "-".
        assertEquals("42-", get("L20003", "totalStatus") + text(x, R.id.btn_start));
        click(x, R.id.btn_jiesuan);
        toast("请输入金额");
        // "12元" is not a number, so settling is refused and the status stays "42".
        type(x, R.id.et_money, "12元");
        click(x, R.id.btn_jiesuan);
        toast("请输入数字金额");
        assertEquals("42", get("L20003", "totalStatus"));
        type(x, R.id.et_money, "12.5");
        click(x, R.id.btn_jiesuan);
        waitUntil(() -> "待结算".equals(text(x, R.id.tv_status)));
        // 12.5 shows as "12.50", and the server stores payAmount "1250", i.e. 12.5 × 100, with
        // status "45".
        assertEquals("12.50 1250 45", text(x, R.id.tv_amount_money) + " " + get("L20003", "payAmount")
                + " " + get("L20003", "totalStatus"));
    }

    @Test
    public void allTabSearchAndListToScreenRules() {
        order("L20002").addProperty("payStatus", "50");
        login();
        // Built through a controller instead of open, so the test can pause and resume it later.
        // The intent has no tag, and the all fragment is shown by hand.
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)).setup();
        OrderListActivity a = c.get();
        new FragmentUtil(a).show(OrderTabAllFragment.class);
        shown(a, 12);
        // Back from another screen, the list loads anew from the top.
        JsonObject added = new JsonParser().parse(order("L20002").toString()).getAsJsonObject();
        added.addProperty("lineitemId", "L20013");
        server.state().getAsJsonArray("orders").add(added);
        // Pausing and resuming reloads from the top, so the added L20013 brings the list to 13
        // rows.
        c.pause().resume();
        ListView l = shown(a, 13);
        // Each rule is "id activity title". Clicking that row must open that activity with that
        // title extra, and "null" means no title.
        for (String rule : ("L20003 OrderXicheDetailActivity null,L20001 OrderDetailActivity null,L20012 OrderDetailActivity null,"
                + "L20005 OrderUploadActivity 上传资料,L20006 OrderUploadActivity 上传资料,L20008 OrderUploadActivity 订单详情,"
                + "L20009 OrderUploadActivity 订单详情,L20002 OrderUploadActivity 订单详情").split(",")) {
            // The first six characters of a rule are the order id, which ids turns into the row's
            // position.
            l.performItemClick(null, ids(l).get(rule.substring(0, 6)), 0);
            Intent in = waitForStarted(a);
            assertEquals(rule, ((OrderBean) in.getSerializableExtra("order")).getLineitemId() + " "
                    + name(in) + " " + in.getStringExtra("title"));
        }
        // An empty search field gives a toast. "京h99" matches only L20008, and a search with no
        // match empties the same ListView l.
        click(a, R.id.iv_search);
        toast("请输入搜索条件！");
        type(a, R.id.et_input, "京h99");
        click(a, R.id.iv_search);
        waitUntil(() -> "[L20008]".equals(ids(l).keySet().toString()));
        type(a, R.id.et_input, "无此单");
        click(a, R.id.iv_search);
        toast("未搜索到相关订单！");
        assertEquals(0, ids(l).size());
    }
}
