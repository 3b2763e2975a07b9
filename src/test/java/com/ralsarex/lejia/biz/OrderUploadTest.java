package com.ralsarex.lejia.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.ui.activity.OrderListActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderUploadActivity;
import com.ralsarex.lejia.biz.ui.util.OrderUtil;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order upload screen (appointment, upload with pictures, settlement). */
public class OrderUploadTest extends ServerCase {

    /** The gallery: a picked content URI's DATA column names the file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by addPicture before each pick. It is static because Robolectric builds the provider
         * itself.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Answers any query with one row holding path. The projection must name exactly one
         * column, since MatrixCursor refuses a row of another length.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {path});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private JsonObject order(String id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("orders")) {
            if (id.equals(e.getAsJsonObject().get("lineitemId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /** Opens the order from the in-service list and waits until it is loaded. */
    private OrderUploadActivity openOrder(String id) {
        return loaded(open(orderIntent(id)), id);
    }

    /** Logs in and taps the order in the in-service list: the intent that opens it. */
    private Intent orderIntent(String id) {
        login();
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("tag", "2"));
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // More than 2 means at least one order besides the header and footer.
        waitUntil(() -> lv.getCount() > 2);
        for (int i = 0; i < lv.getCount(); i++) {
            // Header and footer items are not OrderBeans and are skipped. An id that is not listed
            // clicks nothing.
            if (lv.getItemAtPosition(i) instanceof OrderBean && id.equals(((OrderBean) lv.getItemAtPosition(i)).getLineitemId())) {
                lv.performItemClick(lv, i, i);
            }
        }
        return waitForStarted(list);
    }

    private static OrderUploadActivity loaded(OrderUploadActivity a, String id) {
        // The id shows once the detail reply is bound.
        waitUntil(() -> id.equals(text(a, R.id.tv_lineitemId)));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_order);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String rowText(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.tv_item_text)).getText().toString();
    }

    private static void back(Activity from, Activity to, Intent request) {
        // Robolectric does not deliver a finished screen's result by itself. This passes its code
        // and data to the caller as Android would.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void drag(View wheel, int items) {
        // Taking a wheel item as 36 dp, moves up by items + 0.2 so the wheel rests on the chosen
        // item. At density 1 and 8 items: y = 200 - 8.2 × 36 = -95.2.
        float y = 200 - (items + 0.2f) * 36 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Picks the source in the picture dialog, answers as Android does, confirms the clip. */
    private void addPicture(Activity detail, int source) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // A camera request carries EXTRA_OUTPUT, gets its file written there and returns no data.
        // A gallery pick returns a content URI that Gallery resolves to gallery.jpg.
        Intent request = shadowOf(detail).getNextStartedActivity();
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Gallery.path = new File(detail.getCacheDir(), "gallery.jpg").getPath();
        File f = new File(out != null ? out.getPath() : Gallery.path);
        // The output file's folder may not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A real 40×30 JPEG, so the screens have an image to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK,
                out != null ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent clipIntent = waitForStarted(detail);
        Activity clip = open(clipIntent);
        click(clip, R.id.btn_clip_confirm);
        back(clip, detail, clipIntent);
    }

    @Test
    public void serviceFormThenAppointment() throws Exception {
        OrderUploadActivity a = openOrder("L20005");
        assertEquals("已接单", text(a, R.id.tv_status));
        assertEquals(1, ((GridView) a.findViewById(R.id.gridView_remark)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.ll_upload_add).getVisibility());
        assertFalse(a.findViewById(R.id.btn_jiesuan).isEnabled());
        // The service form: its preset text and one picture.
        click(a, R.id.iv_photo);
        Intent formIntent = waitForStarted(a);
        Activity form = open(formIntent);
        addPicture(form, R.id.upload_image);
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_text));
        click(form, R.id.tv_right);
        waitUntil(form::isFinishing);
        back(form, a, formIntent);
        assertEquals("上传的服务单内容", rowText(a, 0));
        // Back later, the form comes from the server. Cancel sends nothing; day 1 and hour 8
        // preview 32 hours on (carried into the next day past midnight) and send 32.
        OrderUploadActivity b = loaded(open(a.getIntent()), "L20005");
        click(b, R.id.btn_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.appointment_cancel_tv).performClick();
        TimeZone zone = TimeZone.getDefault();
        // Picks the whole-hour offset in -12..11 that makes local time 20:00. For example, UTC
        // 03:00 gives floorMod(29, 24) - 12 = -7. Near an hour boundary it can become 21:00.
        int offset = Math.floorMod(20 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "evening")); // 20:00 or 21:00 there
        Dialog d;
        try {
            click(b, R.id.btn_start);
            d = ShadowDialog.getLatestDialog();
            TextView preview = d.findViewById(R.id.appointment_time_mess_tv);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Calendar c = Calendar.getInstance();
            // The preview before any drag is the start time, parsed in the same zone as it was
            // shown.
            c.setTime(f.parse(preview.getText().toString()));
            drag(d.findViewById(R.id.appointment_time_day_wheel), 1);
            drag(d.findViewById(R.id.appointment_time_hour_wheel), 8);
            // Day 1 plus hour 8 is 24 + 8 = 32 hours. From an evening start this crosses midnight.
            c.add(Calendar.HOUR_OF_DAY, 32);
            assertEquals(f.format(c.getTime()), preview.getText().toString());
        } finally {
            // Restored so that later tests keep the machine's zone.
            TimeZone.setDefault(zone);
        }
        // Cancelling and dragging have sent nothing yet.
        assertEquals("40", order("L20005").get("totalStatus").getAsString());
        d.findViewById(R.id.appointment_confirm_tv).performClick();
        waitUntil(() -> "服务中".equals(text(b, R.id.tv_status)));
        assertEquals(32, order("L20005").get("serviceHours").getAsInt());
        assertEquals("42", order("L20005").get("totalStatus").getAsString());
        assertEquals(View.GONE, b.findViewById(R.id.ll_layout1).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_upload_add).getVisibility());
        // The reloaded form entry stays first, and starting adds a "开始服务" entry after it.
        assertEquals("上传的服务单内容", rowText(b, 0));
        assertEquals("开始服务", rowText(b, 1));
    }

    @Test
    public void uploadWithPictures() throws Exception {
        OrderUploadActivity a = openOrder("L20007");
        click(a, R.id.tv_upload_add);
        Intent detailIntent = waitForStarted(a);
        Activity detail = open(detailIntent);
        click(detail, R.id.iv_photo1);
        addPicture(detail, R.id.upload_image);
        click(detail, R.id.iv_photo2);
        addPicture(detail, R.id.upload_camera);
        type(detail, R.id.et_text, "更换空调滤芯");
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.et_text));
        click(detail, R.id.tv_right);
        waitUntil(detail::isFinishing);
        back(detail, a, detailIntent);
        assertEquals("新件照片:更换空调滤芯", rowText(a, 1));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.iv_item_image2).getVisibility());
        // A reload shows the node with the pictures the server keeps; one opens the zoom popup.
        OrderUploadActivity b = loaded(open(a.getIntent()), "L20007");
        View r = row(b, 1);
        assertEquals("新件照片:更换空调滤芯", rowText(b, 1));
        // After the reload, the pictures come from the server's /files/ paths.
        assertTrue(((String) r.findViewById(R.id.iv_item_image2).getTag()).startsWith(server.url() + "/files/"));
        r.findViewById(R.id.iv_item_image1).performClick();
        ImageView zoom = zoom();
        waitUntil(() -> zoom.getDrawable() != null);
        // The pictures' pager popup loads its pages as well.
        new OrderUtil().showPic(b, 0, Arrays.asList((String) r.findViewById(R.id.iv_item_image2).getTag()));
        waitUntil(() -> zoom().getDrawable() != null);
    }

    private static ImageView zoom() {
        // Returns the latest popup, so call again after a new popup opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.scaleView);
    }

    @Test
    public void appointmentAfterAFailedLoad() throws Exception {
        // Taken before breaking the order, so the list still loads it.
        Intent in = orderIntent("L20005");
        order("L20005").addProperty("fileUrls", "broken"); // the server now fails the detail request
        OrderUploadActivity a = open(in);
        // Lets the failed detail request finish before the tap.
        drainTasks();
        click(a, R.id.btn_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.appointment_confirm_tv).performClick();
        waitUntil(() -> "服务中".equals(text(a, R.id.tv_status)) && "42".equals(order("L20005").get("totalStatus").getAsString()));
    }

    @Test
    public void settlementInFen() {
        OrderUploadActivity a = openOrder("L20007");
        type(a, R.id.et_money, "12.34");
        click(a, R.id.btn_jiesuan);
        assertEquals("结算请求已提交", waitForToast());
        assertTrue(a.isFinishing());
        assertEquals("12.34", text(a, R.id.tv_amount_money));
        // 12.34 is stored in fen: 12.34 × 100 = 1234.
        assertEquals("1234", order("L20007").get("payAmount").getAsString());
        assertEquals("45", order("L20007").get("totalStatus").getAsString());
    }

    @Test
    public void refusals() throws Exception {
        OrderUploadActivity a = openOrder("L20007");
        click(a, R.id.btn_jiesuan);
        assertEquals("请输入金额", waitForToast());
        type(a, R.id.et_money, "12元");
        click(a, R.id.btn_jiesuan);
        assertEquals("请输入数字金额", waitForToast());
        click(a, R.id.tv_upload_add4);
        Activity detail = open(waitForStarted(a));
        click(detail, R.id.tv_right);
        assertEquals("请填写描述信息或上传图片", waitForToast());
        // Settled meanwhile: the server refuses the upload, and the screen stays with no entry.
        order("L20007").addProperty("totalStatus", "45");
        type(detail, R.id.et_text, "补充说明");
        click(detail, R.id.tv_right);
        drainTasks();
        // No result is set, so the caller has no new entry to add.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertFalse(a.isFinishing() || detail.isFinishing());
        // The stored amount and the single existing detail stay as they were.
        assertEquals("18000", order("L20007").get("payAmount").getAsString());
        assertEquals(1, order("L20007").getAsJsonArray("maintainDetails").size());
    }
}
