/*
 * Fills one list row per LejiaquanBean, showing its coupon id, use time, phone number and
 * formatted settlement price. Rows are recycled: when convertView is null a new row is inflated
 * from the item layout, otherwise the passed view is reused and its texts are overwritten.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;

class QuanInfoAdapter extends ArrayListAdapter<LejiaquanBean> {

	public QuanInfoAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.yongquan_chakan_pager_item, null);
		}
		LejiaquanBean bean = mList.get(position);
		// A null entry leaves the row untouched, so a recycled row keeps the previous item's
		// texts.
		if(bean != null){
			TextView tv_quan_num = ViewHolder.get(convertView, R.id.tv_quan_num);
			TextView tv_date_time = ViewHolder.get(convertView, R.id.tv_date_time);
			TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
			TextView tv_user_num = ViewHolder.get(convertView, R.id.tv_user_num);
			
			tv_quan_num.setText("券号："+bean.getCouponId());
			tv_date_time.setText(bean.getUseTime());
			tv_user_num.setText("用户号码："+bean.getPhone());
			// The price goes through CommonUtil.formatRMBPrice rather than being shown raw.
			tv_money.setText(CommonUtil.formatRMBPrice(bean.getSettlementPrice()));
			
		}
		return convertView;
	}
}
