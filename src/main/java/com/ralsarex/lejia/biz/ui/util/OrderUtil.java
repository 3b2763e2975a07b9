/*
 * Gives order screens a dialog for choosing an appointment offset in days and hours, several ways
 * to show order pictures full screen, and dp/px conversion. The appointment dialog sends the
 * offset to the server in the background and reports each step to the caller's Handler. The
 * dialog's wheel listeners and its background task share the static day, hour and service_hours
 * fields, so the submitted value is whatever the wheels last settled on. The picture popups build
 * one view per URL and store the URL as the view's tag. MyPageAdapter then loads each image only
 * when the pager creates that page.
 */
package com.ralsarex.lejia.biz.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.ui.activity.PhotoActivity;
import com.ralsarex.lejia.biz.ui.view.HackyViewPager;
import com.ralsarex.lejia.biz.ui.wheelview.AbstractWheel;
import com.ralsarex.lejia.biz.ui.wheelview.OnWheelChangedListener;
import com.ralsarex.lejia.biz.ui.wheelview.OnWheelScrollListener;
import com.ralsarex.lejia.biz.ui.wheelview.adapters.NumericWheelAdapter;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.ralsarex.lejia.biz.ui.widget.scaleview.ScaleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

/**
 * 订单操作工具
 */
public class OrderUtil {

    /**
     * Wheel selections written by the changing listeners in showAppointmentTime. Being static,
     * they hold the state of only one open dialog at a time.
     */
    static int day = 0;
    static int hour = 0;
    /**
     * Hours from now that get submitted, day * 24 + hour, set only when a wheel stops scrolling.
     * With wheel ranges of 0–5 days and 0–8 hours it lies between 0 and 128.
     */
    static int service_hours = 0;

    /**
     * Codes the caller's Handler receives: CANCEL from the cancel button, CONFIRM right after the
     * request is started, then SUCCESS or FAIL once the background task finishes.
     */
    public final static int MSG_APPOINTMENT_SERVICE_CANCEL = 0;
    public final static int MSG_APPOINTMENT_SERVICE_CONFIRM = 1;
    public final static int MSG_APPOINTMENT_SERVICE_SUCCESS = 2;
    public final static int MSG_APPOINTMENT_SERVICE_FAIL = 3;

    public final static int REMARK_PIC_WIDTH = 60;
    public final static int REMARK_PIC_MARGIN = 10;

    public static void showAppointmentTime(Activity activity, String lineitemId, Handler myHandle) {
        // Reset so that a choice from an earlier dialog is not submitted when this dialog's wheels
        // are left untouched.
        day = 0;
        hour = 0;
        service_hours = 0;
        final Activity context = activity;
        // The preview is measured from the moment the dialog opens, not from when confirm is
        // pressed. Each scroll works on a clone, so this base never moves.
        final Calendar nowCalendar = Calendar.getInstance(Locale.US);
        final DateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd  HH:mm:ss");
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View layout = inflaterDl.inflate(R.layout.order_appointment_time, null);
        TextView appointmentCancelTv = (TextView) layout.findViewById(R.id.appointment_cancel_tv);
        TextView appointmentConfirmTv = (TextView) layout.findViewById(R.id.appointment_confirm_tv);
        final TextView appointmentTimeMessTv = (TextView) layout
                .findViewById(R.id.appointment_time_mess_tv);
        appointmentTimeMessTv.setText(simpleDateFormat.format(nowCalendar.getTime()));
        final AbstractWheel dayWheel = (AbstractWheel) layout
                .findViewById(R.id.appointment_time_day_wheel);
        // The day wheel offers values 0 to 5; the suffix text is appended to each number.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 0, 5, "%2d", "			天");
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            // Uses the day and hour last stored by the changing listeners. For example, opened at
            // 10:00 with day 2 and hour 3, it shows 13:00 two days later and sets service_hours to
            // 51.
            public void onScrollingFinished(AbstractWheel wheel) {
                Calendar droppedCalendar = (Calendar) nowCalendar.clone();
                // add carries into the larger fields: 3 hours from 22:00 shows 01:00 of the next
                // day, the time that the submitted hours stand for.
                droppedCalendar.add(Calendar.DAY_OF_YEAR, day);
                droppedCalendar.add(Calendar.HOUR_OF_DAY, hour);
                appointmentTimeMessTv.setText(simpleDateFormat.format(droppedCalendar
                        .getTime()));
                service_hours = day * 24 + hour;
            }
        });
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                day = newValue;
            }
        });

        final AbstractWheel hourWheel = (AbstractWheel) layout
                .findViewById(R.id.appointment_time_hour_wheel);
        // The hour wheel offers values 0 to 8.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 8, "%2d", "			小时");
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            // Same computation as the day wheel, so whichever wheel stops last decides the value
            // that gets submitted.
            public void onScrollingFinished(AbstractWheel wheel) {
                service_hours = day * 24 + hour;
                Calendar droppedCalendar = (Calendar) nowCalendar.clone();
                droppedCalendar.add(Calendar.DAY_OF_YEAR, day);
                droppedCalendar.add(Calendar.HOUR_OF_DAY, hour);
                appointmentTimeMessTv.setText(simpleDateFormat.format(droppedCalendar
                        .getTime()));
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                hour = newValue;
            }
        });
        final Dialog dialog = new Dialog(context, R.style.upload_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        // 获取屏幕尺寸
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // 处理dialog的大小
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        appointmentCancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myHandle.sendEmptyMessage(MSG_APPOINTMENT_SERVICE_CANCEL);
            }
        });
        // Dismisses the dialog, starts the request with lineitemId as its only parameter, and
        // sends CONFIRM at once. SUCCESS or FAIL arrives later from the task.
        appointmentConfirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // AppointmentServiceTime is an inner class, so even this static method needs an
                // enclosing OrderUtil instance to create it.
                OrderUtil orderUtil = new OrderUtil();
                orderUtil.new AppointmentServiceTime(context, R.string.loading, R.string.load_fail,
                        myHandle).execute(lineitemId);
                myHandle.sendEmptyMessage(MSG_APPOINTMENT_SERVICE_CONFIRM);
            }
        });
    }

    /**
     * Shows one picture in a full-screen popup. picUrl is parsed as an int resource id, so it must
     * hold a decimal number or parseInt throws NumberFormatException.
     */
    public static void click(Context context, String picUrl) {

        View outerView = LayoutInflater.from(context).inflate(R.layout.order_upload_my_image, null);
        final ScaleView image = (ScaleView) outerView.findViewById(R.id.scaleView);
        final LinearLayout layout = (LinearLayout) outerView.findViewById(R.id.layout);
        final PopupWindow pop = new PopupWindow(outerView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        // A background drawable is set so that a touch outside the popup can dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        pop.setTouchable(true);
        pop.update();
        pop.showAtLocation(outerView, Gravity.CENTER, 0, 0);
        // Alpha 150 out of 255 makes the backdrop partly see-through, dimming the screen behind
        // it.
        layout.getBackground().setAlpha(150);
        image.setImageResource(Integer.parseInt(picUrl));
        // Tapping either the image or the backdrop closes the popup while it is showing.
        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });
    }

    /**
     * Shows the pictures in a swipeable full-screen popup, starting at index picPos. Each page
     * inflates the same layout as click and only stores its URL as a tag; the adapter loads the
     * image when the page is created. This is an instance method because it uses
     * pageChangeListener and the inner MyPageAdapter.
     */
    @SuppressWarnings("deprecation")
    public void showPic(Context context, int picPos, List<String> fileUrlsList) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View outerView = inflaterDl.inflate(R.layout.activity_photo, null);
        ViewPager pager = (ViewPager) outerView.findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageChangeListener);
        RelativeLayout layout = (RelativeLayout) outerView.findViewById(R.id.relative_layout);
        final PopupWindow pop = new PopupWindow(outerView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        pop.setTouchable(true);
        pop.update();
        pop.showAtLocation(outerView, Gravity.CENTER, 0, 0);
        layout.getBackground().setAlpha(150);

        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < fileUrlsList.size(); i++) {
            View innerView = inflaterDl.inflate(R.layout.order_upload_my_image, null);
            ScaleView image = (ScaleView) innerView.findViewById(R.id.scaleView);
            image.setTag(fileUrlsList.get(i));
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            image.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
            listViews.add(innerView);
        }
        MyPageAdapter adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        // Called after setAdapter so the index is applied against the new page count; the pager
        // clamps it into the range 0 to count - 1.
        pager.setCurrentItem(picPos);

        pager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });

        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });
    }

    /**
     * Same popup as showPic, but each page is a PhotoView filling the pager so the picture can be
     * zoomed. The cast requires the layout's pager to be a HackyViewPager.
     */
    @SuppressWarnings("deprecation")
    public void showZoomablePic(Context context, int picPos, List<String> fileUrlsList) {
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        View outerView = inflaterDl.inflate(R.layout.activity_photo, null);
        HackyViewPager pager = (HackyViewPager) outerView.findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageChangeListener);
        RelativeLayout layout = (RelativeLayout) outerView.findViewById(R.id.relative_layout);
        final PopupWindow pop = new PopupWindow(outerView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        pop.setTouchable(true);
        pop.update();
        pop.showAtLocation(outerView, Gravity.CENTER, 0, 0);
        layout.getBackground().setAlpha(150);

        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < fileUrlsList.size(); i++) {
            PhotoView img = new PhotoView(context);
            img.setTag(fileUrlsList.get(i));
            LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            img.setLayoutParams(lp);
            listViews.add(img);
        }
        MyPageAdapter adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setCurrentItem(picPos);
        pager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });

        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    pop.showAsDropDown(v);
                }
            }
        });
    }

    /**
     * Opens PhotoActivity with the start index under "ID" and the URLs under "fileUrl". Because of
     * the cast, fileUrlsList must be an ArrayList at runtime or a ClassCastException is thrown.
     */
    public void showPicInActivity(Context context, int picPos, List<String> fileUrlsList) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoActivity.class);
        intent.putExtra("ID", picPos);
        intent.putStringArrayListExtra("fileUrl", (ArrayList<String>) fileUrlsList);
        context.startActivity(intent);
    }

    /**
     * Serves a fixed list of prebuilt page views. size is cached when the list is given, so later
     * changes to the list are not reflected in getCount until setListViews is called again.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;
        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = (listViews == null ? 0 : listViews.size());
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = (listViews == null ? 0 : listViews.size());
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged
            // and re-create them all.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(listViews.get(arg1 % size));

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // A page is an image view itself (showZoomablePic) or a layout that holds one (showPic).
            View view = listViews.get(arg1);
            ImageView image = view instanceof ImageView ? (ImageView) view
                    : (ImageView) view.findViewById(R.id.scaleView);
            // String concatenation turns a missing tag into the text "null" instead of throwing.
            String picUrl = "" + image.getTag();
            ImageLoader.getInstance().displayImage(picUrl, image);
            ((ViewPager) arg0).addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Submits the chosen appointment hours for a line item in the background
     * and reports success or failure to the handler.
     */
    class AppointmentServiceTime extends LoadingDialog<String, Boolean> {
        /**
         * Receives SUCCESS or FAIL; it is set only by the four-argument constructor.
         */
        private Handler myHandle;

        public AppointmentServiceTime(Activity context, int loadingTextId, int failureTextId) {
            super(context, loadingTextId, failureTextId);
        }

        public AppointmentServiceTime(Activity context, int loadingTextId, int failureTextId,
                Handler myHandle) {
            super(context, loadingTextId, failureTextId);
            this.myHandle = myHandle;
        }

        @Override
        public Boolean doInBackground(String... params) {
            Boolean appointmentServiceTime;
            try {
                appointmentServiceTime = DataSource.newInstance().appointmentServiceTime(
                        params[0], service_hours);
            } catch (AppException e) {
                new ShowError(mActivity).showError(e.getMessage());
                return false;
            }
            return appointmentServiceTime;
        }

        @Override
        public void doStuffWithResult(Boolean result) {
            // The result of doInBackground picks the message: true sends SUCCESS, false sends
            // FAIL.
            if (result) {
                myHandle.sendEmptyMessage(MSG_APPOINTMENT_SERVICE_SUCCESS);
            }
            else {
                myHandle.sendEmptyMessage(MSG_APPOINTMENT_SERVICE_FAIL);
            }
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding. For example, 16 px at density 1.5 is 10.67, plus
     * 0.5 gives 11.17, so the result is 11.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /** 事件监听器 */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        public void onPageSelected(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {

        }

    };

}
