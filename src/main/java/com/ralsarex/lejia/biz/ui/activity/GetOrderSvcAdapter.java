/*
 * Binds orders in service, labelled 服务中, to order_list_item rows. Each row shows car number,
 * category name, the pay amount divided by 100 and the appointment time passed through
 * ignoreSeconds. The operation button stays visible, and tapping it opens OrderUploadActivity with
 * the row's order and a fixed upload title.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;

class GetOrderSvcAdapter extends ArrayListAdapter<OrderBean> {
	public GetOrderSvcAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered, so every field below must be
		// set on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_list_item, null);
		}
		// A null element leaves a recycled row showing the previous order.
		final OrderBean bean = mList.get(position);
		if (bean != null) {
			TextView tv_user = ViewHolder.get(convertView, R.id.tv_user);
			TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			Button btn_op = ViewHolder.get(convertView, R.id.btn_op);
			tv_user.setText(bean.getCarNumber());
			tv_desc.setText("服务中");
			tv_name.setText(bean.getCommodityCategoryName());
			// For example, a stored amount of 2550 is divided by 100 and shown as 25.5 in
			// StringUtils.divide's format.
			tv_money.setText("金额：￥" + StringUtils.divide(bean.getPayAmount(), "100"));
			tv_time.setText("预约时间：" + StringUtils.ignoreSeconds(bean.getAppointmentTime()));
			// A new listener is attached on every bind, so a recycled button always opens the
			// order now bound at this position.
			btn_op.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// 传递数据
					bundle.putSerializable("order", bean);
					bundle.putString("title", "上传订单资料");
					intent.putExtras(bundle);
					intent.setClass(mContext, OrderUploadActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
