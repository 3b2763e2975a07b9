/*
 * Lists orders waiting for feedback and lets the user accept one. Each row shows car number,
 * category, amount and appointment time. Tapping the row's front view opens an order screen
 * through OnClickGoToOrderDetail, and the 接受 button starts UpdateOrderStatusTask with type "1".
 * When the update succeeds, the task removes the order from mList, refreshes the list and rewrites
 * the total status of the bean held by that same listener.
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
import android.widget.Toast;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.log.ShowError;
import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;

class GetOrderDaifankuiAdapter extends ArrayListAdapter<OrderBean> {
	
	public GetOrderDaifankuiAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_list_item, null);
		}
		final OrderBean bean = mList.get(position);
		if (bean != null) {
			TextView tv_user = ViewHolder.get(convertView, R.id.tv_user);
			TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			Button btn_op = ViewHolder.get(convertView, R.id.btn_op);
			tv_user.setText(bean.getCarNumber());
			tv_desc.setText("待反馈");
			tv_name.setText(bean.getCommodityCategoryName());
			// The stored pay amount is divided by "100" before display, so a value of 2550 is
			// shown as 25.5 in whatever format StringUtils.divide returns.
			tv_money.setText("金额：￥" + StringUtils.divide(bean.getPayAmount(), "100"));
			tv_time.setText("预约时间：" + StringUtils.ignoreSeconds(bean.getAppointmentTime()));
			
			btn_op.setBackgroundResource(R.drawable.order_btn_bg2);
			btn_op.setText("接受");
			// One listener is created per bind and shared by the row click and the accept task, so
			// the status the task writes later is the status a row click reads.
			final OnClickGoToOrderDetail onClickGoToOrderDetail = new OnClickGoToOrderDetail(bean);
			ViewHolder.get(convertView, R.id.front).setOnClickListener(onClickGoToOrderDetail);
			btn_op.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parameters are positional: [0] is the line-item id, [1] is the type "1"
					// (any other value is reported as 拒绝), and [2] is null, passed straight to
					// updateOrderStatus.
					new UpdateOrderStatusTask(onClickGoToOrderDetail, mContext, R.string.loading, R.string.load_fail)
					.execute(bean.getLineitemId(), "1", null);
				}
			});
		}
		return convertView;
	}

	
	/**
	 * Chooses the target screen from the bean's total status. Status "40" opens
	 * OrderUploadActivity with the upload title; any other status opens OrderDetailActivity. In
	 * both cases the bean is passed as the Serializable extra "order".
	 */
	class OnClickGoToOrderDetail implements View.OnClickListener {
		private OrderBean bean;

		public OnClickGoToOrderDetail(OrderBean bean) {
			this.bean = bean;
		}

		public OrderBean getBean() {
			return bean;
		}

		public void setBean(OrderBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// 传递数据
			bundle.putSerializable("order", bean);
			L.e("--->bean.getTotalStatus():" + bean.getTotalStatus());
			if (bean.getTotalStatus().equals("40")) {
				// 上传订单资料
				intent.setClass(mContext, OrderUploadActivity.class);
				bundle.putString("title", mContext.getString(R.string.upload_order_info));
			} else {
				// 订单详情
				intent.setClass(mContext, OrderDetailActivity.class);
			}
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}

	}
	
	/**
	 * Runs the status update in LoadingDialog's background step and applies the result afterwards.
	 * type and orderId are saved in doInBackground because doStuffWithResult receives only the
	 * Boolean.
	 */
	class UpdateOrderStatusTask extends LoadingDialog<String, Boolean> {
		private OnClickGoToOrderDetail listener;
		private String orderId;
		private String type;
		
		public UpdateOrderStatusTask(OnClickGoToOrderDetail listener, Activity activity, int loading, int error) {
			super(activity, loading, error);			
			this.listener = listener;
		}

		@Override
		public Boolean doInBackground(String... params) {
			Boolean res = false;
			try {
				type = params[1];
				orderId = params[0];
				res = DataSource.newInstance().updateOrderStatus(params[0], params[1], params[2]);
			} catch (AppException e) {
				new ShowError(mActivity).showError(e.getMessage());
			}
			return res;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result) {
				Toast.makeText(mActivity, "成功" + ("1".equals(type) ? "接收" : "拒绝") + "该单！", Toast.LENGTH_LONG).show();
				// Removal depends on OrderBean equality with a bean built from the id alone.
				// List.remove(Object) drops the first equal element and leaves the list unchanged
				// if none matches.
				mList.remove(new OrderBean(orderId));
				notifyDataSetChanged();
				// Type "1" sets status "40", which sends later row clicks to OrderUploadActivity;
				// any other type sets "62".
				if ("1".equals(type)) {
					OrderBean bean = listener.getBean();
					bean.setTotalStatus("40");// 待上传订单资料
					listener.setBean(bean);
				} else {
					OrderBean bean = listener.getBean();
					bean.setTotalStatus("62");// 用户拒绝
					listener.setBean(bean);
				}
			}
		}
	}
}
