/*
 * Binds each OrderBean in the adapter's list to a bill row showing its 1-based row number,
 * commodity name, order time and settled pay amount. Rows are inflated only when no recycled
 * convertView is passed in, and ViewHolder.get looks up their child views.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;

/**
 * 我的账单_适配器
 */
class BillInfoAdapter extends ArrayListAdapter<OrderBean> {

    public BillInfoAdapter(Activity context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_bill_pager_item,
                            null);
        }
        OrderBean bean = mList.get(position);
        // A null entry skips binding, so a recycled row keeps the text of the row it last showed.
        if (null != bean) {
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
            TextView tv_date_time = ViewHolder.get(convertView, R.id.tv_date_time);
            TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);

            // The int addition runs before string concatenation, so position 0 shows "1".
            tv_num.setText(position + 1 + "");
            tv_desc.setText(bean.getCommodityName());
            tv_date_time.setText(bean.getOrderTime());
            tv_money.setText(PubUtils.getJieSuanAmount(bean.getPayAmount()));
        }
        return convertView;
    }
}
