/*
 * Shows one order passed in as the "order" extra and lets the merchant act on it: it fills the
 * detail labels, loads the commodity icon, lays out the remark pictures in a single row and offers
 * a call dialog for the contact phone. When the order's totalStatus is "30" it also shows accept
 * and refuse buttons. Both buttons run UpdateOrderStatusTask, which sends the status change
 * through DataSource off the UI thread. On success it shows a toast. An accept also marks the
 * order "40" and opens the upload or car-wash screen, and the activity then finishes.
 * mCurrentOrder is shared by every handler, so it must be set before initOrderInfo and
 * initGridView run.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.util.Density;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.framework.util.SysUtil;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.adapter.RemarkPicAdapter;
import com.ralsarex.lejia.biz.ui.util.OrderUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailActivity extends VehicleActivity {

    private GridView gridView_remark;

    private ImageView iv_commodity_pic;

    /**
     * The order being shown. It is set once in onCreate, and UpdateOrderStatusTask later changes
     * its totalStatus before passing it on.
     */
    private OrderBean mCurrentOrder;

    private LinearLayout ll_op_wrapper;

    private TextView tv_tel;

    /**
     * The position indexes into getFileUrls(), the same list handed to RemarkPicAdapter in
     * initGridView, so a tapped cell opens the matching picture.
     */
    AdapterView.OnItemClickListener remarkListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrderUtil orderUtil = new OrderUtil();
            orderUtil.showPicInActivity(OrderDetailActivity.this, position, mCurrentOrder.getFileUrls());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        super.initTop();
        setTitle("订单详情");

        Intent intent = getIntent();
        // If the bean is null nothing is filled in and no click listeners are set, because they
        // are only attached inside initOrderInfo. So the buttons can never act on a null
        // mCurrentOrder.
        OrderBean bean = (OrderBean) intent.getExtras().getSerializable("order");
        if (null != bean) {
            mCurrentOrder = bean;
            initOrderInfo(bean);
            // Must run after initOrderInfo, which is where gridView_remark is looked up.
            initGridView();
        }
    }

    /**
     * 
     * 数据
     * 
     * @param bean
     */
    private void initOrderInfo(OrderBean bean) {
        // 预约时间
        ((TextView) findViewById(R.id.tv_appoint_time)).setText(bean.getAppointmentTime());
        // 车型
        ((TextView) findViewById(R.id.tv_car_model)).setText(bean.getVehicle());
        // 车牌
        ((TextView) findViewById(R.id.tv_car_num)).setText(bean.getCarNumber());
        // 数量
        ((TextView) findViewById(R.id.tv_count)).setText(bean.getSaleVolume());
        // 服务名称
        ((TextView) findViewById(R.id.tv_name)).setText(bean.getCommodityName());
        // 订单编号
        ((TextView) findViewById(R.id.tv_order_num)).setText(bean.getLineitemId());
        // 订单时间
        ((TextView) findViewById(R.id.tv_order_time)).setText(bean.getOrderTime());
        // 用户（姓名）
        ((TextView) findViewById(R.id.tv_user)).setText(bean.getContactsName());
        // 用户电话
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_tel.setText(bean.getContactsPhone());
        // The activity itself is the listener, and onClick routes by view id.
        tv_tel.setOnClickListener(this);

        // 用户备注
        ((TextView) findViewById(R.id.tv_remark)).setText(bean.getClientRemark());

        iv_commodity_pic = (ImageView) findViewById(R.id.iv_icon);
        String icon_url = bean.getCommodityIcon();
        // A null or empty icon URL shows the default photo instead of starting a load.
        if (!TextUtils.isEmpty(icon_url)) {
            ImageLoader.getInstance().displayImage(icon_url, iv_commodity_pic);
        } else {
            iv_commodity_pic.setImageDrawable(getResources().getDrawable(
                    R.drawable.wb_default_photo));
        }

        TextView tv_amount = (TextView) findViewById(R.id.tv_jine);
        // 结算金额
        String payAmount = bean.getPayAmount();
        // The raw amount string is formatted by PubUtils.getJieSuanAmount before display.
        tv_amount.setText(PubUtils.getJieSuanAmount(payAmount));

        // ==================订单状态==============
        TextView tv_status = (TextView) findViewById(R.id.tv_status);
        PubUtils.setStatuName(tv_status, bean);

        // ================底部 按钮======================
        // * 待上传资料:totalStatus=40
        // * 待反馈:totalStatus=30
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_refuse).setOnClickListener(this);
        ll_op_wrapper = (LinearLayout) findViewById(R.id.ll_op_wrapper);
        // Reads mCurrentOrder, which is the same object as bean because onCreate assigns it before
        // calling this method.
        String totalStatus = mCurrentOrder.getTotalStatus();
        // 待反馈:totalStatus=30
        if ("30".equals(totalStatus)) {
            ll_op_wrapper.setVisibility(View.VISIBLE);
        } else {
            ll_op_wrapper.setVisibility(View.GONE);
        }

        // Only looked up here. Its size and adapter are set in initGridView.
        gridView_remark = (GridView) findViewById(R.id.gridView_remark);

    }

    /**
     * Builds a dialog showing the number and a cancel action. Tapping the number closes the dialog
     * and places the call.
     */
    private void showCallPop(final String phone) {

        View v = LayoutInflater.from(this).inflate(R.layout.order_phone_dialog, null);
        TextView tv_dialog_call = (TextView) v.findViewById(R.id.tv_dialog_call);
        TextView tv_dialog_cancel = (TextView) v.findViewById(R.id.tv_dialog_cancel);

        tv_dialog_call.setText("" + phone);

        final Dialog call_dialog = new Dialog(this, R.style.call_dialog);
        call_dialog.setCanceledOnTouchOutside(true);
        call_dialog.setContentView(v);
        call_dialog.show();

        // Replaces the dialog window's width with the screen width after show(), so the dialog
        // spans the full width.
        WindowManager.LayoutParams lp = call_dialog.getWindow().getAttributes();
        lp.width = Density.getSceenWidth(this);
        call_dialog.getWindow().setAttributes(lp);

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                call_dialog.dismiss();

            }
        });
        tv_dialog_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                call_dialog.dismiss();

                // The tel: intent is only started when SysUtil reports a usable SIM; otherwise
                // only a toast appears. ACTION_CALL dials directly rather than opening the dialer.
                boolean canUsed = SysUtil.isCanUseSim(OrderDetailActivity.this);
                if (canUsed) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                } else {
                    Toast.makeText(OrderDetailActivity.this, "sim卡不可用", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_accept) {
            // Parameters are lineitem id, type "1" (accept) and a null reason.
            new UpdateOrderStatusTask(OrderDetailActivity.this, R.string.loading, R.string.load_fail).execute(mCurrentOrder
                    .getLineitemId(), "1", null);
        }// 接收

        if (v.getId() == R.id.btn_refuse) {
            delDialog();
        }// 拒绝

        // 电话
        if (v.getId() == R.id.tv_tel) {
            // A blank phone label opens no dialog.
            if (!StringUtils.isBlank(tv_tel.getText().toString())) {
                showCallPop(tv_tel.getText().toString());
            }
        }
    }

    /**
     * 
     * 取消Dialog
     */
    private void delDialog() {
        // Offers four fixed refusal reasons. Each one sends type "2" with its reason text, and
        // then the dialog is dismissed.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.cancel_dialog_tip, null, false);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog delDialog = new Dialog(this, R.style.dialog_tip);
        delDialog.setCanceledOnTouchOutside(true);
        delDialog.setContentView(dialogView);
        delDialog.show();
        TextView cancel1 = (TextView) dialogView.findViewById(R.id.cancel1);
        TextView cancel2 = (TextView) dialogView.findViewById(R.id.cancel2);
        TextView cancel3 = (TextView) dialogView.findViewById(R.id.cancel3);
        TextView cancel4 = (TextView) dialogView.findViewById(R.id.cancel4);
        cancel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new UpdateOrderStatusTask(OrderDetailActivity.this, R.string.loading, R.string.load_fail).execute(mCurrentOrder
                        .getLineitemId(), "2", "人手不足");
                delDialog.dismiss();
            }
        });
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateOrderStatusTask(OrderDetailActivity.this, R.string.loading, R.string.load_fail).execute(mCurrentOrder
                        .getLineitemId(), "2", "工位不足");
                delDialog.dismiss();
            }
        });
        cancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateOrderStatusTask(OrderDetailActivity.this, R.string.loading, R.string.load_fail).execute(mCurrentOrder
                        .getLineitemId(), "2", "非营业时间");
                delDialog.dismiss();
            }
        });
        cancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateOrderStatusTask(OrderDetailActivity.this, R.string.loading, R.string.load_fail).execute(mCurrentOrder
                        .getLineitemId(), "2", "其他原因");
                delDialog.dismiss();
            }
        });
    }

    /**
     * Lays the remark pictures out in one horizontal row: one column per picture and no
     * stretching. Each cell is REMARK_PIC_WIDTH plus REMARK_PIC_MARGIN wide (in dp, converted to
     * px), so with 3 pictures the grid is 3 times that per-cell width. A null or empty URL list
     * leaves the grid unconfigured.
     */
    private void initGridView() {
        int count = mCurrentOrder.getFileUrls() == null ? 0 : mCurrentOrder.getFileUrls().size();
        if (count > 0) {
            int width = OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH + OrderUtil.REMARK_PIC_MARGIN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * count,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, Density.of(this, 36));
            gridView_remark.setLayoutParams(params);
            gridView_remark.setColumnWidth(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_WIDTH));
            gridView_remark.setHorizontalSpacing(OrderUtil.dip2px(this, OrderUtil.REMARK_PIC_MARGIN));
            gridView_remark.setStretchMode(GridView.NO_STRETCH);
            gridView_remark.setNumColumns(count);

            RemarkPicAdapter adapter = new RemarkPicAdapter(this);
            gridView_remark.setAdapter(adapter);
            // The adapter is attached before its data is set, so the grid shows the list once
            // setDatas is called.
            adapter.setDatas(mCurrentOrder.getFileUrls());
            gridView_remark.setOnItemClickListener(remarkListener);
        }
    }

    /**
     * 待反馈-反馈
     */
    class ChangeOrderStatusAsService extends LoadingDialog<String, Boolean> {

        public ChangeOrderStatusAsService(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public Boolean doInBackground(String... params) {
            Boolean b;
            try {
                b = DataSource.newInstance().changeOrderStatusAsService(params[0]);
            } catch (AppException e) {
                new ShowError(mActivity).showError(e.getMessage());
                b = false;
            }
            return b;
        }

        @Override
        public void doStuffWithResult(Boolean result) {
            if (result) {
                mActivity.finish();
            }
        }
    }

    /**
     * 修改订单的状态
     */
    class UpdateOrderStatusTask extends LoadingDialog<String, Boolean> {

        /**
         * 接收已参数的类型
         */
        private String type;

        public UpdateOrderStatusTask(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        public Boolean doInBackground(String... params) {
            Boolean b;
            try {
                type = params[1];
                b = DataSource.newInstance().updateOrderStatus(params[0], params[1], params[2]);
            } catch (AppException e) {
                new ShowError(mActivity).showError(e.getMessage());
                b = false;
            }
            return b;
        }

        @Override
        public void doStuffWithResult(Boolean result) {
            if (result) {
                // Type "1" reads as accepted and any other type as refused.
                Toast.makeText(mActivity, "您已" + ("1".equals(type) ? "接收" : "拒绝") + "该单！", Toast.LENGTH_LONG)
                        .show();
                if ("1".equals(type)) {
                    // 将订单状态设为-待上传文件
                    Intent intent = new Intent();
                    // Status "40" is set before the order is serialized into the bundle, so the
                    // next screen receives the updated status.
                    mCurrentOrder.setTotalStatus("40");
                    // Category "clean" goes to OrderXicheDetailActivity; every other category goes
                    // to OrderUploadActivity.
                    if ("clean".equals(mCurrentOrder.getCommodityCategoryCode())) {
                        intent.setClass(OrderDetailActivity.this, OrderXicheDetailActivity.class);
                    } else {
                        intent.setClass(OrderDetailActivity.this, OrderUploadActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "上传订单资料");
                    bundle.putSerializable("order", mCurrentOrder);
                    intent.putExtras(bundle);
                    launch(intent);
                }
                // Runs after both accept and refuse, but only when the request succeeded.
                finish();
            }
        }
    }
}
