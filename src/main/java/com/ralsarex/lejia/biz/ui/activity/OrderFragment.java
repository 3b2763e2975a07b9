/*
 * Order home screen with three entry buttons, each carrying a red count badge. Every onResume
 * calls onRefresh, which fetches the counts per order type and redraws the badges. A tap opens
 * OrderListActivity with the last fetched counts as "data" and passes a code "1", "2" or "3" to
 * launch for the tapped button.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.json.OrderNumOfTypeJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.view.TipRedView;

import retrofit.client.Response;

/**
 * 订单
 */
public class OrderFragment extends VehicleFragment implements View.OnClickListener {

    private Button btn_jiesuan;

    private View mView;

    /**
     * Null until the first successful response. It is forwarded as the "data" extra, and
     * OrderListActivity substitutes an empty bean when that extra is null.
     */
    private OrderNumOfTypeJson orderNumOfTypeJson;

    private View fl_tip_wrapper_daifankui, fl_tip_wrapper_jiesuan, fl_tip_wrapper_fuwu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_main, container, false);
        mView = view;
        super.init(view);
        setTitle("订单");
        fl_tip_wrapper_daifankui = getViewById(mView, R.id.fl_tip_wrapper_daifaknkui);
        fl_tip_wrapper_jiesuan = getViewById(mView, R.id.fl_tip_wrapper_jiesuan);
        fl_tip_wrapper_fuwu = getViewById(mView, R.id.fl_tip_wrapper_fuwu);

        getViewById(view, R.id.btn_daifankui).setOnClickListener(this);
        getViewById(view, R.id.btn_fuwu).setOnClickListener(this);
        btn_jiesuan = getViewById(view, R.id.btn_jiesuan);
        btn_jiesuan.setOnClickListener(this);

        L.v("order==========");

        return view;

    }

    /**
     * 请求数据
     */
    @Override
    public void onRefresh() {
        // The result is cached in orderNumOfTypeJson so a later click can pass it on, and the
        // badges are then redrawn.
        DataSource.getRequest().getOrderNumOfType(new OnResponseListener<OrderNumOfTypeJson>(getActivity(), false) {

            @Override
            public void onSuccess(OrderNumOfTypeJson result, Response response) {
                orderNumOfTypeJson = result;
                initNumTip(orderNumOfTypeJson);
            }

        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), OrderListActivity.class);
        // If the click happens before any response has arrived, this extra is null.
        intent.putExtra("data", orderNumOfTypeJson);
        switch (v.getId()) {
            case R.id.btn_daifankui:
                launch(intent, "1");
                break;
            case R.id.btn_fuwu:
                launch(intent, "2");
                break;
            case R.id.btn_jiesuan:
                launch(intent, "3");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The refresh is requested on every resume, so the counts update after returning from the
        // order list.
        onRefresh();
        super.onResume();
    }

    /**
     * 初始化提示数字（待反馈，待结算，服务中）
     * 
     * @param orderNumJson
     */
    private void initNumTip(OrderNumOfTypeJson orderNumJson) {

        // A null result leaves the badges as they were.
        if (orderNumJson != null) {

            // 待反馈数
            int count = orderNumJson.getNeedFeedBack();
            // Old badge views are removed before adding a new one, so repeated refreshes don't
            // stack badges. A count of zero or less hides the wrapper.
            if (count > 0) {
                ((ViewGroup) fl_tip_wrapper_daifankui).removeAllViews();
                fl_tip_wrapper_daifankui.setVisibility(View.VISIBLE);
                ((ViewGroup) fl_tip_wrapper_daifankui).addView(new TipRedView(getActivity(), count + "").getView());
            } else {
                fl_tip_wrapper_daifankui.setVisibility(View.GONE);
            }

            // 待结算数
            count = orderNumJson.getSettleMent();
            if (count > 0) {
                ((ViewGroup) fl_tip_wrapper_jiesuan).removeAllViews();
                fl_tip_wrapper_jiesuan.setVisibility(View.VISIBLE);
                ((ViewGroup) fl_tip_wrapper_jiesuan).addView(new TipRedView(getActivity(), count + "").getView());
            } else {
                fl_tip_wrapper_jiesuan.setVisibility(View.GONE);
            }

            // 服务中数
            count = orderNumJson.getInService();
            if (count > 0) {
                ((ViewGroup) fl_tip_wrapper_fuwu).removeAllViews();
                fl_tip_wrapper_fuwu.setVisibility(View.VISIBLE);
                ((ViewGroup) fl_tip_wrapper_fuwu).addView(new TipRedView(getActivity(), count + "").getView());
            } else {
                fl_tip_wrapper_fuwu.setVisibility(View.GONE);
            }
        }

    }

}
