/*
 * Binds each MessageBean to a row of the swipe list, showing title, time, content and an unread
 * dot, and gives every row a delete button. Deleting removes the row from the adapter's list at
 * once, then asks the server to delete the message by id and closes any swiped-open rows.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.MessageBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.ralsarex.lejia.biz.ui.widget.swipelistview.SwipeListView;

class MessageAdapter extends ArrayListAdapter<MessageBean> {
	/**
	 * Set by the activity after construction; it is needed before any delete button is tapped,
	 * since onClick calls closeOpenedItems on it.
	 */
	private SwipeListView mSwipeListView;

	public MessageAdapter(Activity activity) {
		super(activity);
	}
	public void setSwipeListView(SwipeListView slv) {
		mSwipeListView = slv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row view is inflated only when no recycled view is passed in, so every field below is
		// set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_message_item, null);
		}
		final MessageBean bean = mList.get(position);
		Log.e("yinzl", "bean id is :"+bean.getMsgId());
		final ImageView iv_have_message = ViewHolder
				.get(convertView, R.id.iv_have_message);
		final TextView tv_msg = ViewHolder
				.get(convertView, R.id.tv_msg_name);
		final TextView tv_time = ViewHolder
				.get(convertView, R.id.tv_msg_time);
		final TextView tv_detail = ViewHolder
				.get(convertView, R.id.tv_msg_detail);
		final Button btn_del = ViewHolder
						.get(convertView, R.id.btn_del);	
		
		//设置item根据读取状态设置图标，2002是未读
		if(bean.getMessageStatus().equals("2002")){
			iv_have_message.setVisibility(View.VISIBLE);
		}else{
			iv_have_message.setVisibility(View.INVISIBLE);
		}	
		
		//设置标题
		tv_msg.setText(bean.getMessageTitle());
		tv_time.setText(bean.getCreateTime());
		tv_detail.setText(bean.getMessageContent());

		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed locally before the server call, so it disappears whether or
				// not the delete succeeds.
				remove(mList.get(position));
				
				DelMessageTask task = new DelMessageTask(mContext,
						R.string.loading, R.string.load_fail,false);
				task.execute(bean.getMsgId());
				mSwipeListView.closeOpenedItems();
			}
		});
		
		return convertView;
	}
	
	/**
	 * The result is only logged; a failed delete shows its error through ExceptionUtil but does
	 * not put the row back.
	 */
	class DelMessageTask extends LoadingDialog<Integer, Boolean> {
		private int messageId;
		public DelMessageTask(Activity activity,
				int loadingMsg, int failMsg,boolean flag) {
			super(activity, loadingMsg, failMsg);
			this.setShowLoadingDialog(flag);
		}

		public DelMessageTask(Activity activity,
				int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);

		}
		@Override
		public Boolean doInBackground(Integer... arg0) {
			try {
				messageId = arg0[0];
				return DataSource.newInstance().deleteMessageById(messageId);
			} catch (AppException e) {
				ExceptionUtil.showMessage(mActivity, e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result != null && result) {
				Log.e("yinzl", "删除list is："+messageId);
			}
		}
	}
	
	
}
