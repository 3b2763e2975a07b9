/*
 * Binds each OrderBean in the inherited mList to a reusable order_all_list_item row. Each row
 * shows contact name over car number, commodity name over order time, a formatted pay amount and a
 * status label. Views are fetched through ViewHolder.get, and the Activity passed to the
 * constructor becomes mContext, which is used for inflation and resources.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;

class GetOrderAdapter extends ArrayListAdapter<OrderBean> {

	public GetOrderAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView offers no recycled view; a recycled row keeps
		// its old text until the setters below overwrite it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_all_list_item, null);
		}
		final OrderBean bean = mList.get(position);
		// A null element is not filled in, so a recycled view at that position still shows the
		// previous order's values.
		if (bean != null) {
			TextView tv_user = ViewHolder.get(convertView, R.id.tv_user);
			TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
			tv_user.setText(bean.getContactsName() + "\n" + bean.getCarNumber());
			tv_desc.setText(bean.getCommodityName() + "\n"
					+ bean.getOrderTime());
			
			TextView tv_amount = ViewHolder.get(convertView, R.id.tv_amount);
			TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
			tv_amount.setText(PubUtils.getJieSuanAmount(bean.getPayAmount()));
			// setStatuName receives the whole bean and writes the label straight into tv_status.
			PubUtils.setStatuName(tv_status, bean);
			
		}
		return convertView;
	}

	private void setAble(Button btn) {
		btn.setBackgroundResource(R.drawable.btn_bg_item_op);
		btn.setTextColor(mContext.getResources().getColorStateList(
				R.color.btn_blue_white));
	}

	private void setDisable(Button btn) {
		btn.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		btn.setTextColor(mContext.getResources().getColor(R.color.gray_text));
	}
}
