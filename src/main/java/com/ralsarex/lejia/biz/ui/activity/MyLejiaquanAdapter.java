package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.CommodityStatisticInfo;

class MyLejiaquanAdapter extends ArrayListAdapter<CommodityStatisticInfo> {

	public MyLejiaquanAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_lejiaquan_item, null);
		}
		CommodityStatisticInfo csi = mList.get(position);
		if (csi != null) {
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_statistic = ViewHolder.get(convertView, R.id.tv_statistic);

			tv_name.setText(csi.getName());
			tv_statistic.setText("已卖出" + csi.getSaleAmount() + "张  已使用" + csi.getUsedAmount() + "张");
		}
		return convertView;
	}
}
