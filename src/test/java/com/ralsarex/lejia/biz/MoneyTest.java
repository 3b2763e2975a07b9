/*
 * Robolectric tests of the account screen, withdrawals, income records and the bill, driven from
 * the my tab against the JSON in server.state(). Each test first changes shop fields or adds
 * records, most made by copy(), then checks what the screens show and what the server recorded.
 * account() builds the account screen through a Robolectric controller so a test can pause, resume
 * or recreate it, and cashApply opens the withdrawal screen from it. rows, row, tap and loadMore
 * address lists whose adapter has a header row and a footer row. page finds a pager page of the
 * bill, and drag pulls a view up in 50 px steps.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.lejia.biz.ui.activity.MyAccountActivity;
import com.ralsarex.lejia.biz.ui.activity.MyBillActivity;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, withdrawals, income records and bills. */
public class MoneyTest extends ServerCase {
    /**
     * Formatted once when the class loads as yyyy-MM-dd HH:mm:ss (%< reuses the same argument), so
     * every test in the run shares one value.
     */
    private static final String NOW = String.format("%tF %<tT", System.currentTimeMillis());

    private JsonObject shop() {
        return server.state().getAsJsonObject("shop");
    }

    private JsonArray list(String key) {
        return server.state().getAsJsonArray(key);
    }

    /** A copy of a state record with one field changed. */
    private static JsonObject copy(JsonElement e, String key, String value) {
        // Reparsing the record's JSON text gives a deep copy, so changing o leaves the record in
        // the state as it was.
        JsonObject o = new JsonParser().parse(e.toString()).getAsJsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** Logs in, shows the my tab until the shop is loaded, taps the entry: the intent it starts. */
    private Intent fromMyTab(int entry) {
        Activity main = open(login(PHONE, PASSWORD));
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // Waits for the shop's name so the entry is tapped only after the my tab has loaded the
        // shop.
        waitUntil(() -> text(main, R.id.tv_name).length() > 0);
        click(main, entry);
        return waitForStarted(main);
    }

    private ActivityController<MyAccountActivity> account() {
        // setup() takes the activity through create, start and resume; the controller is returned
        // so tests can drive its lifecycle later.
        return Robolectric.buildActivity(MyAccountActivity.class, fromMyTab(R.id.tv_my_account)).setup();
    }

    private Activity cashApply(Activity account) {
        click(account, R.id.ll_cashout);
        return open(waitForStarted(account));
    }

    /** Texts of the views, joined by spaces; in is an activity or a view. */
    private static String text(Object in, int... ids) {
        // An empty first text leaves the builder empty, so the next text gets no leading space.
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** Rows and row i of a list with a header row and a footer row. */
    private static int rows(ListView list) {
        // 0 while the list has no adapter, so a poll can run before loading ends; an adapter of 12
        // items gives 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    private static View row(ListView list, int i) {
        // i counts data rows from 0; the +1 skips the header.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static Intent tap(Activity a, ListView list, int i) {
        // The adapter position i + 1 is passed as both the position and the id.
        list.performItemClick(row(list, i), i + 1, i + 1);
        return waitForStarted(a);
    }

    /** Taps the XListView's load-more footer, which must show. */
    private static void loadMore(ListView list, int rows) {
        // The footer sits at adapter position rows + 1, and its first child is the load-more view.
        View more = ((ViewGroup) list.getAdapter().getView(rows(list) + 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Lets delayed work after the tap run before polling for the new row count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil(() -> rows(list) == rows);
    }

    @Test
    public void accountPagesWithdrawalsAndOpensTheirDetails() {
        // Eight copies of the second withdrawal, submitted on the first eight days of one month;
        // with the four already in the state this makes twelve.
        for (int i = 1; i <= 8; i++) { // twelve in all
            list("withdrawals").add(copy(list("withdrawals").get(1), "submitTime", "2015-01-0" + i + " 10:00:00"));
        }
        MyAccountActivity account = account().get();
        assertEquals("8560.00", text(account, R.id.tv_account_no));
        ListView list = account.findViewById(R.id.xlv_record);
        // The first page holds ten withdrawals.
        waitUntil(() -> rows(list) == 10);
        assertEquals("提现处理中 -1500", text(row(list, 0), R.id.tv_item_status, R.id.tv_item_money));
        assertEquals(Color.parseColor("#f13f2f"),
                ((TextView) row(list, 0).findViewById(R.id.tv_item_status)).getCurrentTextColor());
        assertEquals("提现成功", text(row(list, 1), R.id.tv_item_status));
        // The second page adds the other two. Row 11, the last, is the copy with the earliest
        // submit time.
        loadMore(list, 12);
        assertEquals("2015-01-01 10:00:00", text(row(list, 11), R.id.tv_item_time));

        JsonObject pending = list("withdrawals").get(0).getAsJsonObject();
        // The pending withdrawal's detail shows its expected arrival time.
        assertEquals("预计到账时间 " + pending.get("expectedTime").getAsString(),
                text(open(tap(account, list, 0)), R.id.text_daozhang, R.id.tv_date));
        JsonObject done = list("withdrawals").get(1).getAsJsonObject();
        assertEquals("-2000.00 " + done.get("submitTime").getAsString() + " " + done.get("arrivalTime").getAsString(),
                text(open(tap(account, list, 1)), R.id.tv_money, R.id.tv_date, R.id.text_daozhang_date));
    }

    @Test
    public void withdrawalSendsFenAndAccountShowsNewBalance() {
        // 30000 in the state shows as 300.00, so the balance is held in hundredths of a yuan.
        shop().addProperty("accountBalance", 30000);
        ActivityController<MyAccountActivity> account = account();
        Activity apply = cashApply(account.get());
        assertEquals("中国工商银行 尾号3445 储蓄卡 300.00",
                text(apply, R.id.tv_bank_name, R.id.tv_card_num, R.id.et_money));
        // Going over the balance is refused with a toast as the amount is typed, before any
        // request.
        type(apply, R.id.et_money, "300.01");
        assertEquals("提现金额不能超过账户余额哦~", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_money, "2.10");
        click(apply, R.id.btn_apply);
        Activity detail = open(waitForStarted(apply));
        // The new withdrawal is appended after the four already there, at index 4.
        JsonObject sent = list("withdrawals").get(4).getAsJsonObject();
        // 2.10 yuan is sent as 210.
        assertEquals(210, sent.get("money").getAsInt());
        // The detail drops the trailing zero: 2.1元.
        assertEquals(sent.get("orderNo").getAsString() + " 2.1元", text(detail, R.id.tv_orderno, R.id.tv_money));
        click(detail, R.id.btn_right);
        waitUntil(detail::isFinishing);
        // Pausing and resuming makes the account screen load again: 300.00 − 2.10 = 297.90.
        account.pause().resume();
        assertEquals("297.90", text(account.get(), R.id.tv_account_no));
    }

    @Test
    public void shortBankNumberShowsWhole() {
        // A bank number of two digits is shown whole after 尾号.
        shop().addProperty("bankNo", "45");
        Activity apply = cashApply(account().get());
        assertEquals("尾号45 储蓄卡", text(apply, R.id.tv_card_num));
        type(apply, R.id.et_money, "100");
        click(apply, R.id.btn_apply);
        assertEquals("中国工商银行-储蓄卡 (45)", text(open(waitForStarted(apply)), R.id.tv_bankname));
    }

    @Test
    public void incomeRecordsPageOpenDetailOrShowNoData() {
        JsonObject newest = copy(list("incomes").get(0), "time", NOW);
        // 12345 shows as +123.45, the money being held in hundredths.
        newest.addProperty("money", 12345);
        // This one has the newest time, so it should head the list.
        list("incomes").add(newest); // 13 in all
        MyAccountActivity account = account().get();
        click(account, R.id.btn_right);
        Intent intent = waitForStarted(account);
        Activity incomes = open(intent);
        ListView list = incomes.findViewById(R.id.xlv_income_record);
        // The first page holds ten records; loadMore then brings all 13.
        waitUntil(() -> rows(list) == 10);
        assertEquals("订单收入 +123.45", text(row(list, 0), R.id.tv_item_status, R.id.tv_item_money));
        loadMore(list, 13);
        assertEquals(newest.get("orderNo").getAsString() + " +123.45 " + NOW,
                text(open(tap(incomes, list, 0)), R.id.tv_orderNo, R.id.tv_money, R.id.tv_time));

        // With the incomes replaced by an empty array, reopening the same intent shows the no-data
        // layout and hides the list.
        server.state().add("incomes", new JsonArray());
        Activity empty = open(intent);
        waitUntil(() -> empty.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.xlv_income_record).getVisibility());
    }

    @Test
    public void billShowsPeriodTotalsAndPagesToTheEnd() {
        // With menu set to "order" the my tab shows the bill entry.
        shop().addProperty("menu", "order");
        JsonArray orders = list("orders");
        // Twenty-five copies of order 7, each settled now with its own lineitemId; the totals
        // asserted below also count the orders the state already holds as settled today.
        for (int i = 0; i < 25; i++) { // 26 settled today, 375.00 in all
            JsonObject o = copy(orders.get(7), "settleTime", NOW);
            o.addProperty("payAmount", "100");
            o.addProperty("lineitemId", "B" + i);
            orders.add(o);
        }
        ActivityController<MyBillActivity> controller = Robolectric.buildActivity(MyBillActivity.class,
                fromMyTab(R.id.tv_my_bill)).setup();
        FragmentActivity bill = controller.get();
        TextView label = (TextView) ((RadioGroup) bill.findViewById(R.id.indicator)).getChildAt(0);
        // The first period label must be tall enough for its padding and one line of text, so the
        // text is not clipped.
        assertTrue(label.getHeight() >= label.getPaddingTop() + label.getLineHeight() + label.getPaddingBottom());
        View day = page(bill, 0);
        waitUntil(() -> text(day, R.id.tv_count).equals("共26笔"));
        assertEquals("合计：375.00元", text(day, R.id.tv_total));
        PullToRefreshBase<ListView> pull = day.findViewById(R.id.lv_bill_info);
        ListView list = pull.getRefreshableView();
        // The first page holds 20 bills.
        waitUntil(() -> rows(list) == 20);
        // 60 steps of 50 px scroll the list to its end; the 8 more pull past it, which loads the
        // next page.
        drag(pull, 60); // to the end of the list
        drag(pull, 8); // and on: loads more
        waitUntil(() -> rows(list) == 26);
        // Bill numbers count from 1, so row 20 shows 21.
        assertEquals("21", text(row(list, 20), R.id.tv_num));
        // Once the last page is in, pulling is switched off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        int inMonth = 0;
        for (JsonElement o : orders) {
            JsonElement settled = o.getAsJsonObject().get("settleTime");
            // Both strings start with yyyy-MM-dd, so string order is date order; a time on the
            // first of the month still compares above the bare date, so it counts.
            inMonth += settled != null && settled.getAsString().compareTo(LocalDate.now().withDayOfMonth(1).toString()) >= 0 ? 1 : 0;
        }
        ((RadioGroup) bill.findViewById(R.id.indicator)).getChildAt(2).performClick();
        View month = page(bill, 2);
        String count = "共" + inMonth + "笔";
        waitUntil(() -> text(month, R.id.tv_count).equals(count));
        // Recreated (as on rotation), the restored month page still shows the month.
        View restored = page(controller.recreate().get(), 2);
        waitUntil(() -> text(restored, R.id.tv_count).equals(count));
    }

    private static View page(FragmentActivity a, int i) {
        String tag = "android:switcher:" + R.id.pager + ":" + i;
        // Pages are made by the pager later, so this waits for the fragment before reading its
        // view.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Drags up by 50 px a step. */
    private static void drag(View v, int steps) {
        // Every event of one drag shares the down time t.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        // Starts 10 px above the bottom and rises 50 px a step: after 8 steps the finger is 400 px
        // higher. Over 60 steps y goes above the view, and the events are still sent.
        int y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
        }
        // Lifts where the last move ended.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10, MotionEvent.ACTION_UP, x, y - steps * 50, 0));
    }

    @Test
    public void amountRulesAndOverBalanceRefusedByServer() {
        Activity apply = cashApply(account().get());
        // The amount first shown is capped at 5000.00, below the 8560 balance.
        assertEquals("5000.00", text(apply, R.id.et_money)); // capped
        type(apply, R.id.et_money, "5000.01");
        assertEquals("单笔金额不能超过5000哦~", ShadowToast.getTextOfLatestToast());
        // Digits past the second decimal are dropped rather than rounded: 12.345 becomes 12.34.
        type(apply, R.id.et_money, "12.345");
        assertEquals("12.34", text(apply, R.id.et_money));
        // A leading zero does not take more digits: "05" leaves "0".
        type(apply, R.id.et_money, "05");
        assertEquals("0", text(apply, R.id.et_money));
        // Clearing the field gives one prompt, and applying with it empty gives another.
        type(apply, R.id.et_money, "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        click(apply, R.id.btn_apply);
        assertEquals("请输入转出金额哦~", ShadowToast.getTextOfLatestToast());

        type(apply, R.id.et_money, "100");
        // The screen read the higher balance; the server then refuses the request, no screen
        // starts, and the balance and the four withdrawals stay as they were.
        shop().addProperty("accountBalance", 5000); // lowered after the screen read it
        click(apply, R.id.btn_apply);
        waitUntil(() -> "提现金额不能超过账户余额".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(5000, shop().get("accountBalance").getAsInt());
        assertEquals(4, list("withdrawals").size());
    }
}
