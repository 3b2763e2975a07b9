/*
 * Handles a push message whose text is JSON, switching on its "ot" field. "o2" opens the message's
 * URL with a view intent, and "o1" with page "b1" reads a lineitemId from a nested JSON string. In
 * the "o1" case a background task fetches that order and opens one of three order screens, chosen
 * from the order's category and status codes. Every activity is started from the stored Context
 * with FLAG_ACTIVITY_NEW_TASK. A missing key or malformed JSON throws JSONException, which is
 * caught and only printed, so nothing opens.
 */
package com.ralsarex.lejia.biz.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.ui.activity.OrderDetailActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderUploadActivity;
import com.ralsarex.lejia.biz.ui.activity.OrderXicheDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgHandler {

    /**
     * Used to start activities. It may not be an Activity, which is why each start adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    // 新加展示详细界面
    public static final String BAPP_ORDERDETAILPAGE = "bappOrderDetailPage";

    public PushMsgHandler(Context context) {
        this.context = context;
    }

    public void handleMsg(String transmissionMsg) {

        try {
            JSONObject dataJson = new JSONObject(transmissionMsg);

            // getString throws JSONException when "ot" is absent, so a message without it does
            // nothing. An "ot" other than "o1" or "o2" is also ignored.
            String ot = dataJson.getString("ot");
            if ("o2".equals(ot)) {// 打开网页
                String url = dataJson.getString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Android rejects startActivity from a non-Activity context unless the intent
                // carries FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if ("o1".equals(ot)) {
                String appPage = dataJson.getString("ap");

                // Only app page "b1" is handled; any other page leaves the message unused.
                if ("b1".equals(appPage)) {

                    // The "as" value is itself JSON text with escaped quotes. Removing every
                    // backslash turns {\"lineitemId\":\"7\"} into {"lineitemId":"7"} so it can be
                    // parsed below.
                    String as = dataJson.getString("as");
                    as = as.replace("\\", "");

                    JSONObject asJson = new JSONObject(as);
                    String lineitemId = asJson.getString("lineitemId");

                    GetOrderById asyncTask = new GetOrderById();
                    // start as background thread
                    asyncTask.execute(lineitemId);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    class GetOrderById extends AsyncTask<String, Void, LineitemVO> {

        @Override
        public LineitemVO doInBackground(String... params) {
            // A failed fetch (AppException) is swallowed and null is returned, so onPostExecute
            // opens nothing.
            LineitemVO orderVO = null;
            try {

                orderVO = DataSource.newInstance().getOrderById(
                        "" + params[0]);
            } catch (AppException e) {
            }
            return orderVO;
        }

        @Override
        public void onPostExecute(LineitemVO result) {
            if (result != null) {
                OrderBean order = new OrderBean(result);

                // 根据订单的状态跳转到不同的订单页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                String payStatus = order.getPayStatus();
                String totalStatus = order.getTotalStatus();
                // Category "clean" always opens OrderXicheDetailActivity, whatever the status
                // codes are.
                if ("clean".equals(order.getCommodityCategoryCode())) {
                    intent.setClass(context,
                            OrderXicheDetailActivity.class);
                } else {

                    // Total status 40, 42, 45 or 65, or pay status 50, opens the upload screen.
                    // For example, total status "45" opens OrderUploadActivity titled with
                    // order_detail, while "40" or "42" gets the upload_order_info title.
                    if ("40".equals(totalStatus) || "42".equals(totalStatus)
                            || "45".equals(totalStatus) || "50".equals(payStatus)
                            || "65".equals(totalStatus)) {
                        intent.setClass(context,
                                OrderUploadActivity.class);
                        if ("40".equals(totalStatus) || "42".equals(totalStatus)) {
                            bundle.putString("title",
                                    context.getString(R.string.upload_order_info));
                        } else {
                            bundle.putString("title",
                                    context.getString(R.string.order_detail));
                        }
                    } else {
                        // Every other status opens OrderDetailActivity, and its bundle carries no
                        // "title".
                        intent.setClass(context,
                                OrderDetailActivity.class);
                    }
                }
                intent.putExtras(bundle);
                // Warn:这里的new Task很必要
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        }

    }

}
