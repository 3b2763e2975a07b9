/*
 * Robolectric tests that log in and drive the main screen, the coupon tab and the coupon screens
 * against the JSON kept in server.state(), which each test reads to check results and changes to
 * set up cases. Lookups start by typing a number or by feeding the scan fragment a camera frame of
 * a QR code built by frame(), and using a coupon is checked through the usedBy and useTime fields
 * it writes back. The helpers text, toast and dialog read views and the latest toast or alert
 * through Robolectric shadows. list, ids and drag find a pager page's list, read its coupon ids
 * and pull it up to load the next page.
 */
package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.ui.activity.*;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the coupon tab and coupons. */
public class CouponTest extends ServerCase {

    /** Texts of the views, space-separated. */
    static String text(Object in, int... ids) {
        // The root is the activity's decor view, or the argument itself, which must then be a View
        // or the cast throws.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        String s = "";
        for (int id : ids) {
            // Each id must name a TextView under the root. An empty first text leaves s empty, so
            // the next text gets no leading space: "" and "B" join to "B".
            s += (s.isEmpty() ? "" : " ") + ((TextView) root.findViewById(id)).getText();
        }
        return s;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialog() {
        // Null before any alert dialog has shown. Otherwise the message goes through
        // String.valueOf, so a dialog with no message gives "null".
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    String coupon(int i, String key) {
        // The i-th entry of the state's coupons array, by position and not by id; the field must
        // be present or getAsString is called on null.
        return server.state().getAsJsonArray("coupons").get(i).getAsJsonObject().get(key).getAsString();
    }

    /** Logs in and opens an entry of the 收券 tab. */
    <T extends Activity> T entry(int id) {
        // T is not checked here, so the caller's variable type must match the activity that the
        // entry starts, or the assignment throws ClassCastException.
        MainActivity main = open(login(PHONE, PASSWORD));
        click(main, id);
        return open(waitForStarted(main));
    }

    @Test
    public void mainTabsRefreshBackAndUpdate() {
        // Set before login so the update check made while the app starts sees version 9.9; the
        // finally clears it even if login throws, so later tests do not see it.
        System.setProperty("update.version", "9.9");
        UmengUpdateAgent.setUpdateAutoPopup(true);
        MainActivity main;
        try {
            main = open(login(PHONE, PASSWORD));
        } finally {
            System.clearProperty("update.version");
        }
        waitUntil(() -> "最新版本：9.9".equals(dialog()));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        int[] icons = {R.drawable.tab_icon_yongquan, R.drawable.tab_icon_order, R.drawable.tab_icon_my, R.drawable.tab_icon_set};
        // The four labels are read two characters at a time from one string: i = 1 gives
        // substring(2, 4), "订单", for the order tab.
        for (int i = 0; i < 4; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildTabViewAt(i);
            assertEquals("收券订单我的设置".substring(2 * i, 2 * i + 2), text(tab, R.id.tv_label));
            assertEquals(icons[i], shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
        }
        tabs.getChildTabViewAt(2).performClick();
        // Index 2 is the my tab, so the scan entry of the 收券 tab must no longer show.
        assertFalse(main.findViewById(R.id.tv_yongquan_scan).isShown());
        waitUntil(() -> text(main, R.id.tv_name).equals("乐嘉汽车服务中心（朝阳店）"));
        // The shop name changes on the server only after the my tab has loaded it, so the new name
        // can appear only through a reload when the tab shows again.
        server.state().getAsJsonObject("shop").addProperty("name", "新店名");
        tabs.getChildTabViewAt(3).performClick();
        assertFalse(main.findViewById(R.id.tv_name).isShown());
        tabs.getChildTabViewAt(2).performClick(); // shown again, so refreshed
        waitUntil(() -> text(main, R.id.tv_name).equals("新店名"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast; only the second, sent right after, finishes the
        // main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void typedCouponIsLookedUpAndUsed() {
        ScanAndInputActivity2 s = entry(R.id.tv_yongquan_input);
        assertEquals("录入", text(s, R.id.tv_title));
        type(s, R.id.et_quan_num, "Q30001");
        click(s, R.id.btn_check);
        waitUntil(() -> text(s, R.id.tv_num).equals("编号：Q30001"));
        // The five views are joined with spaces; the dates come from the first coupon's effectTime
        // and deadTime in the state, so whatever format the state holds must show as it is.
        assertEquals("精致洗车券 购买客户：张伟 联系方式：13800001111 价格：50.00元 有效期：" + coupon(0, "effectTime")
                + "-" + coupon(0, "deadTime"), text(s, R.id.tv_name, R.id.tv_custom, R.id.tv_custom_contact,
                R.id.tv_price, R.id.tv_effect_time));
        click(s, R.id.btn_use);
        waitUntil(s::isFinishing);
        assertEquals("用券成功！", toast());
        assertEquals("C1001", coupon(0, "usedBy"));
        // LocalDate.toString gives yyyy-MM-dd, so useTime must start with today's date.
        assertTrue(coupon(0, "useTime").startsWith(LocalDate.now().toString()));
    }

    @Test
    public void scanLooksUpOnceUntilContinued() throws Exception {
        ScanAndInputActivity2 s = entry(R.id.tv_yongquan_scan);
        assertEquals("扫一扫", text(s, R.id.tv_title));
        // In scan mode the typing row stays in the layout but is invisible.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.ll_input_wrapper).getVisibility());
        QrqodeScanFragment scan = (QrqodeScanFragment) s.getSupportFragmentManager().findFragmentById(R.id.qrcode_scan);
        // Under Robolectric this camera is a shadow; frame() sizes its image from its preview
        // size.
        Camera camera = Camera.open();
        scan.onPreviewFrame(frame("Q30002", camera), camera);
        waitUntil(() -> text(s, R.id.tv_num).equals("编号：Q30002"));
        // The dialog count is taken once the first lookup has shown its waiting dialog. The second
        // frame must add no dialog, because no lookup starts until scanning is resumed.
        int dialogs = ShadowDialog.getShownDialogs().size(); // a lookup shows its waiting dialog at once
        scan.onPreviewFrame(frame("Q30003", camera), camera);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Resuming lets the same Q30003 frame, ignored a moment ago, be decoded and looked up.
        scan.setContinueScan();
        scan.onPreviewFrame(frame("Q30003", camera), camera);
        waitUntil(() -> text(s, R.id.tv_num).equals("编号：Q30003"));
        // The scanned coupon shows with 使用 over the scanner, and is used from there.
        assertTrue(s.findViewById(R.id.tv_num).isShown() && s.findViewById(R.id.btn_use).isShown());
        click(s, R.id.btn_use);
        waitUntil(s::isFinishing);
        assertEquals("用券成功！", toast());
        // Index 2 of the state's coupons array is the one this scan used.
        assertEquals("C1003", coupon(2, "usedBy"));
    }

    @Test
    public void refusals() {
        ScanAndInputActivity2 s = entry(R.id.tv_yongquan_input);
        // An empty number is refused with a toast before any request.
        click(s, R.id.btn_check);
        assertEquals("请输入券编码！", toast());
        // Use before any successful lookup is refused in the same way.
        click(s, R.id.btn_use);
        assertEquals("未绑定用户的券", toast());
        // L.debug is static, so the finally resets it and it does not carry into other tests.
        L.debug = true; // a debug build shows the server's message
        try {
            type(s, R.id.et_quan_num, "Q30005");
            click(s, R.id.btn_check);
            waitUntil(() -> text(s, R.id.tv_num).equals("编号：Q30005"));
            click(s, R.id.btn_use);
            // The lookup of Q30005 succeeds but the use is refused, giving both the failure toast
            // and a dialog with the server's reason.
            waitUntil(() -> "用券失败！".equals(toast()) && "该券已使用".equals(dialog()));
            // A failed lookup drops the last customer, so use sends nothing until a lookup returns.
            type(s, R.id.et_quan_num, "Q99999");
            click(s, R.id.btn_check);
            waitUntil(() -> "券不存在".equals(dialog()));
            click(s, R.id.btn_use);
            assertEquals("未绑定用户的券", toast());
        } finally {
            L.debug = false;
        }
        // Every refusal above leaves the screen open.
        assertFalse(s.isFinishing());
    }

    @Test
    public void usedCouponsByPeriodPagedWithDetails() {
        ChakanLejiaquanActivity ch = entry(R.id.tv_yongquan_used);
        // Position 0 of the pager is the day page.
        ListView day = list(ch, 0);
        // list(ch, 1) stays null until the pager has made the page next to the day page, so the
        // wait also covers that page loading its list.
        waitUntil(() -> ids(day).contains("Q30005,") && ids(day).contains("Q30006,") && list(ch, 1) != null
                && ids(list(ch, 1)).contains("Q30007,"));
        assertFalse((ids(day) + ids(list(ch, 1))).matches(".*(Q30008|Q30010).*"));
        // ids() leaves out the header at adapter position 0, so a coupon's index in the split
        // string is one less than its position: with "Q30006,Q30005," Q30005 has index 1 and
        // position 2.
        int at = Arrays.asList(ids(day).split(",")).indexOf("Q30005") + 1;
        View row = day.getAdapter().getView(at, null, day);
        assertEquals("券号：Q30005 用户号码：13800005555 ¥35.00 " + coupon(4, "useTime"),
                text(row, R.id.tv_quan_num, R.id.tv_user_num, R.id.tv_money, R.id.tv_date_time));
        day.performItemClick(row, at, 0);
        // The detail screen is a list of title and content rows, read one by one below.
        ListView lines = open(waitForStarted(ch)).findViewById(R.id.list);
        String shown = "";
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            shown += text(lines.getAdapter().getView(i, null, lines), R.id.item_title, R.id.item_content) + ",";
        }
        assertEquals("券号 Q30005,券名称 精致洗车券,客户名称 刘洋,手机号 13800005555,结算价 ¥35.00,使用时间 "
                + coupon(4, "useTime") + ",有效期 " + coupon(4, "deadTime") + ",", shown);
        // 本年 in pages of 20: pulling up at the end adds the next page.
        for (int i = 10; i < 35; i++) {
            // Twenty-five used coupons, X10 to X34, all used today, so they count in the 本年 period
            // as well as in the shorter ones.
            server.state().getAsJsonArray("coupons").add(new JsonParser().parse(
                    "{couponId:X" + i + ",used:true,useTime:'" + LocalDate.now() + " 00:00:00'}"));
        }
        ((ViewGroup) ch.findViewById(R.id.indicator)).getChildAt(3).performClick();
        // Lets the tab switch and any delayed work posted by the pager run before polling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 22 is the header, a first page of 20 rows and the footer.
        waitUntil(() -> list(ch, 3) != null && list(ch, 3).getAdapter().getCount() == 22);
        ListView year = list(ch, 3);
        // Selecting position 20 brings the end of the list into view, as a pull-up only loads more
        // from the end.
        year.setSelection(20);
        waitUntil(() -> year.getLastVisiblePosition() == 21);
        // From 80% down to 10% of the pull view's height, so the finger moves up.
        drag(year, 0.8f, 0.1f);
        waitUntil(() -> ids(year).contains("Q30009,"));
        // The second page reaches Q30009 and also holds X34, while Q30010 is in no period shown.
        assertTrue(ids(year).contains("X34,") && !ids(year).contains("Q30010"));
    }

    @Test
    public void deprecatedScreensLookUp() {
        MainActivity main = open(login(PHONE, PASSWORD));
        // The extra tag "2" opens the older screen in its typing mode, titled 录入.
        ScanAndInputActivity a = open(new Intent(main, ScanAndInputActivity.class).putExtra("tag", "2"));
        assertEquals("录入", text(a, R.id.tv_title));
        type(a, R.id.et_quan_num, "Q30001");
        click(a, R.id.btn_check);
        // The older screen shows the price field as it comes, "5000", where the newer screen shows
        // "50.00元" for the same coupon.
        waitUntil(() -> text(a, R.id.tv_price).equals("价格：5000"));
        // A blank lookup clears the coupon found before, so the use below has no customer.
        type(a, R.id.et_quan_num, "");
        click(a, R.id.btn_check);
        click(a, R.id.btn_use); // after a blank lookup nothing is sent
        assertEquals("未绑定用户的券", toast());
        YongquanSecondActivity y = open(new Intent(main, YongquanSecondActivity.class));
        // The same text was toasted just before; resetting makes the next assertion see a new
        // toast.
        ShadowToast.reset();
        click(y, R.id.btn_use); // nor before any lookup
        assertEquals("未绑定用户的券", toast());
        type(y, R.id.et_quan_num, "Q30002");
        click(y, R.id.btn_check);
        waitUntil(() -> text(y, R.id.tv_num).equals("编号：Q30002"));
        // btn_right switches between the scan tab and the 优惠券卡包 list.
        click(y, R.id.btn_right); // YongquanChakanFragment
        waitUntil(() -> text(y, R.id.tv_title).equals("优惠券卡包") && list(y, 0) != null
                && ids(list(y, 0)).contains("Q30005,"));
        // Three round trips; each time the scan tab still shows the coupon number from the lookup.
        for (int i = 0; i < 3; i++) { // back to the scan tab, which keeps the coupon, and again
            click(y, R.id.btn_right);
            // Runs the pending fragment switch before the views are read.
            ShadowLooper.idleMainLooper();
            assertEquals("扫一扫 编号：Q30002", text(y, R.id.tv_title, R.id.tv_num));
            click(y, R.id.btn_right);
            ShadowLooper.idleMainLooper();
            assertTrue(text(y, R.id.tv_title).equals("优惠券卡包") && list(y, 0).isShown());
        }
        // The loop ends on the card list, so this one click returns to the scan tab before using
        // the coupon.
        click(y, R.id.btn_right);
        ShadowLooper.idleMainLooper();
        click(y, R.id.btn_use);
        waitUntil(y::isFinishing);
        assertEquals("用券成功！", toast());
        assertEquals("C1002", coupon(1, "usedBy"));
    }

    /** The coupon list of a pager position, once its page is made. */
    static ListView list(FragmentActivity a, int position) {
        // The tag has the form the support library's FragmentPagerAdapter gives its pages; null
        // until the page has been made and has a view.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    static String ids(ListView list) {
        String ids = "";
        // Skips the header and footer items. The comma after each id lets a check for "X1," avoid
        // matching X10.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            ids += ((LejiaquanBean) list.getAdapter().getItem(i)).getCouponId() + ",";
        }
        return ids;
    }

    /** Drags on the list's pull view between two fractions of its height. */
    static void drag(ListView list, float from, float to) {
        // Events go to the list's parent, the pull view that wraps it.
        View v = (View) list.getParent();
        // Twelve events 10 ms apart: DOWN at i = 0, MOVE for 1 to 10 and UP at 11, placed where
        // move 10 ended. With from 0.8 and to 0.1, step 5 is at 0.45 of the height.
        for (int i = 0; i <= 11; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    v.getWidth() / 2f, v.getHeight() * (from + (to - from) * Math.min(i, 10) / 10), 0));
        }
    }

    /** A camera preview frame (NV21) showing the QR code of the text. */
    static byte[] frame(String text, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn at the full preview size, so every pixel of the frame is a cell of
        // the matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width × height luma bytes followed by half as many chroma bytes: a 4 × 2
        // frame takes 12.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luma plane carries the picture.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Pixels run row by row, index i being column i % width and row i / width; dark cells
            // get luma 0 and light ones 255.
            nv21[i] = (byte) (m.get(i % size.width, i / size.width) ? 0 : 255);
        }
        return nv21;
    }
}
