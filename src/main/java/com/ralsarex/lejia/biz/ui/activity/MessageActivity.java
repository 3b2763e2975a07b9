/*
 * Lists the user's messages in a swipeable pull-to-refresh list, loads them ten per page from
 * DataSource, and lets the user open, mark read or clear them. Background tasks write into
 * mMessageList, which the adapter displays, then post message 1 to mHandler, which rebinds the
 * adapter and shows the empty-state text when nothing is left. mCurrentPage is the shared paging
 * cursor: pull-down resets it to 0 so the next load replaces the list, while pull-up keeps it so
 * the next page is appended. Tapping a message marks it read, then handleMsg opens its web link or
 * fetches its order and picks an order screen.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.util.Density;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LineitemVO;
import com.ralsarex.lejia.biz.bean.MessageBean;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.json.MessageJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.LoadingDialog;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.ralsarex.lejia.biz.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.ralsarex.lejia.biz.ui.widget.swipelistview.SwipeListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史消息
 */
public class MessageActivity extends VehicleActivity {
	/**
	 * The app-page value that handleMsg requires, together with operate type "o1", before it opens
	 * an order.
	 */
	public static final String BAPP_ORDERDETAILPAGE = "b1";
	private PullToRefreshSwipeListView mPullRefreshListView;
	private MessageAdapter mMessageAdapter;
	/**
	 * Zero-based number of the next page to request; it only advances after a page arrives with a
	 * non-null list.
	 */
	private int mCurrentPage;// 当前页

	/**
	 * Shared by the load task, the click handlers, mHandler and the adapter; it is only changed on
	 * the main thread, in click callbacks and in doStuffWithResult.
	 */
	private ArrayList<MessageBean> mMessageList = new ArrayList<MessageBean>();
	private Button btn_right;
	private TextView tv_nomessage;

	/**
	 * Message 1 is the only case handled; every list change is followed by sendEmptyMessage(1) so
	 * the adapter and the empty-state view are refreshed together.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mMessageAdapter.setList(mMessageList);
				mMessageAdapter.notifyDataSetChanged();
				// With no messages, the list is hidden and the "no message" text is shown; any
				// other size reverses the two.
				if(0 == mMessageList.size()){
					Log.e("yinzl", "消息为空");
					tv_nomessage.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}else {
					tv_nomessage.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		super.initTop();
		setTitle("我的信息");
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackground(getResources().getDrawable(R.drawable.icon_delete));
		// The list is emptied and redrawn at once, before the server delete runs, so the screen
		// does not wait for the result and is not restored if the delete fails.
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageList.clear();
				mHandler.sendEmptyMessage(1);
				DelAllMessageTask task = new DelAllMessageTask(MessageActivity.this, 
						R.string.loading, R.string.load_fail,false);
				task.execute();
			}
		});

		tv_nomessage = (TextView)findViewById(R.id.tv_nomessage);
		mPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.slv_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 下拉刷新、上拉加载
		final SwipeListView actualListView = mPullRefreshListView
				.getRefreshableView();

		actualListView.setOffsetLeft(Density.getSceenWidth(this)
				- Density.of(this, 100));
		// 滑动模式
		actualListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

		mMessageAdapter = new MessageAdapter(this);
		mMessageAdapter.setSwipeListView(actualListView);
		actualListView.setAdapter(mMessageAdapter);
		mMessageAdapter.setList(mMessageList);

		//第一次加载数据
		mCurrentPage = 0;
		GetMessageListTask task = new GetMessageListTask(MessageActivity.this, 
				R.string.loading, R.string.load_fail,true);
		task.execute();
		
		actualListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onClickFrontView(int position) {
						// The listener's position is one higher than the index in mMessageList, so
						// a tap on position 1 reads the first message.
						MessageBean bean = mMessageList.get(position - 1);
						// The status is set to "2001" locally first, so the adapter hides the
						// unread dot straight away while ChangeMessageTask sends the same status
						// to the server.
						bean.setMessageStatus("2001");
						mMessageAdapter.notifyDataSetChanged();
						ChangeMessageTask task = new ChangeMessageTask(MessageActivity.this, 
								R.string.loading, R.string.load_fail,false);
						task.execute(bean.getMsgId());
						//点击当前msg跳转到对应页面
						handleMsg(bean);
					}
				});
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// 下拉刷新，重新加载首页
						mCurrentPage = 0;
						GetMessageListTask task = new GetMessageListTask(MessageActivity.this, 
								R.string.loading, R.string.load_fail,false);
						task.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// 上拉刷新，
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
						GetMessageListTask task = new GetMessageListTask(MessageActivity.this, 
								R.string.loading, R.string.load_fail,false);
						task.execute();
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取当前消息列表
	class GetMessageListTask extends LoadingDialog<Integer, MessageJson> {
		/**
		 * The flag sets whether LoadingDialog shows its dialog; the shorter constructor leaves
		 * LoadingDialog's default.
		 */
		public GetMessageListTask(Activity activity,int loadingMsg, int failMsg,boolean flag) {
			super(activity, loadingMsg, failMsg);
			this.setShowLoadingDialog(flag);
		}

		public GetMessageListTask(Activity activity,int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);

		}
		@Override
		public MessageJson doInBackground(Integer... arg0) {
			try {
				// Asks for messages of type "2003" on page mCurrentPage, 10 per page.
				return DataSource.newInstance()
						.getMessageListByType("2003",mCurrentPage , 10);
			} catch (AppException e) {
				// The error is shown and null is returned, so doStuffWithResult leaves the list
				// and the page unchanged.
				ExceptionUtil.showMessage(mActivity, e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(MessageJson result) {
			if (result != null) {
				ArrayList<MessageBean> list = result.getContent();
				if (list != null) {
					Log.e("yinzl", "list size is :"+list.size());
					// Page 0 means a first load or a pull-down, so older items are dropped before
					// the new page is added.
					if(0 == mCurrentPage){
						mMessageList.clear();
					}
					mMessageList.addAll(list);
					Log.e("yinzl", "mMessageList size is :"+mMessageList.size());
					mHandler.sendEmptyMessage(1);
					mCurrentPage++;
				}
			}
			// Called on every outcome, including null results, so the refresh indicator always
			// stops.
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	class ChangeMessageTask extends LoadingDialog<Integer, Boolean> {
		/**
		 * Each task is new per tap and holds one id, so the server receives a single-element list.
		 */
		private ArrayList<Integer> messageIdList = new ArrayList<Integer>();
		private int messageId;
		
		public ChangeMessageTask(Activity activity,int loadingMsg, int failMsg,boolean flag) {
			super(activity, loadingMsg, failMsg);
			this.setShowLoadingDialog(flag);
		}

		public ChangeMessageTask(Activity activity,int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);

		}
		@Override
		public Boolean doInBackground(Integer... arg0) {
			try {
				messageId = arg0[0];
				messageIdList.add(messageId);
				// Sends the read status "2001", which is the same value onClickFrontView has
				// already set locally.
				return DataSource.newInstance().changeMessageUnreadStatus(messageIdList, "2001");
			} catch (AppException e) {
				ExceptionUtil.showMessage(mActivity, e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result != null && result) {
				Log.e("yinzl", "修改list is："+messageId);
			}
		}
	}
	
	//清空所有消息
	class DelAllMessageTask extends LoadingDialog<Integer, Boolean> {
		public DelAllMessageTask(Activity activity,
				int loadingMsg, int failMsg,boolean flag) {
			super(activity, loadingMsg, failMsg);
			this.setShowLoadingDialog(flag);
		}

		public DelAllMessageTask(Activity activity,
				int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);

		}
		@Override
		public Boolean doInBackground(Integer... arg0) {
			try {
				// Removes every message on the server; the local list was already cleared in the
				// click handler.
				return DataSource.newInstance().deleteMessage();
			} catch (AppException e) {
				ExceptionUtil.showMessage(mActivity, e);
			}
			return null;
		}

		@Override
		public void doStuffWithResult(Boolean result) {
			if (result != null && result) {
				Log.e("yinzl", "修改所有List");
			}
		}
	}
	
	/**
	 * @param mMessageBean 被点击的消息
	 */
	public void handleMsg(MessageBean mMessageBean) {
		// Operate type "o2" opens the message URL through ACTION_VIEW; "o1" with app page "b1"
		// opens an order; any other combination does nothing.
		String operatetype = mMessageBean.getOperateType();// 跳转类型
		if ("o2".equals(operatetype)) {
			String msgurl = mMessageBean.getUrl();// H5 url
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msgurl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if ("o1".equals(operatetype)
				&& BAPP_ORDERDETAILPAGE.equals(mMessageBean.getAppPage())) {
			// 消息打开订单
			String resultAppPage = mMessageBean.getAppPage();// 返回数据type
			// Without arguments there is no order id to look up, so the tap only marks the message
			// read.
			if (TextUtils.isEmpty(mMessageBean.getOpenAppArgs()))
				return;
			String resultArgs = mMessageBean.getOpenAppArgs();
			String lineitemId;
			try {
				// openAppArgs must be a JSON object with a string "lineitemId"; if it is not valid
				// JSON or lacks that key, a JSONException ends up in the toast below.
				JSONObject reader = new JSONObject(resultArgs);
				lineitemId = reader.getString("lineitemId");
				if (resultAppPage.equals(BAPP_ORDERDETAILPAGE)) {
					// 返回订单id
					Log.e("yinzl", "返回数据lineitemId is ："+lineitemId);
					GetOrderById task = new GetOrderById();
					task.execute(lineitemId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("解析出错");
			}
		}
	}
	
	// 根据订单ID获取订单详情
	class GetOrderById extends AsyncTask<String, Void, LineitemVO> {
		@Override
		public LineitemVO doInBackground(String... params) {
			// A failed lookup shows its error and returns null, so onPostExecute opens nothing.
			try {
					LineitemVO order = DataSource.newInstance().getOrderById(params[0] + "");
					return order;
			} catch (AppException e) {
				ExceptionUtil.showMessage(MessageActivity.this, e);
			}
			return null;
		}

		@Override
		public void onPostExecute(LineitemVO order) {
			// A null order, from a failed lookup, opens nothing.
			if (order != null) {
				OrderBean orderBean = new OrderBean(order);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", orderBean);

				String payStatus = orderBean.getPayStatus();
				String totalStatus = orderBean.getTotalStatus();
				// Checks run in order: the "clean" category wins over any status. For example, a
				// non-clean order with totalStatus "45" opens OrderUploadActivity with the
				// order_detail title, while "40" or "42" gets the upload_order_info title.
				if (("clean").equals(orderBean.getCommodityCategoryCode())) {// 洗车作为一个单独的界面显示
					intent.setClass(MessageActivity.this,
							OrderXicheDetailActivity.class);
				} else if ("40".equals(totalStatus)
						|| "42".equals(totalStatus)
						|| "45".equals(totalStatus)
						|| "50".equals(payStatus)
						|| "65".equals(totalStatus)) {
					// 此处是上传资料的订单,付款，支付码的订单
					intent.setClass(MessageActivity.this,
							OrderUploadActivity.class);
					if ("40".equals(totalStatus) || "42".equals(totalStatus)) {
						bundle.putString("title",
								getString(R.string.upload_order_info));
					} else {
						bundle.putString("title",
								getString(R.string.order_detail));
					}
				} else {
					intent.setClass(MessageActivity.this,
							OrderDetailActivity.class);
				}
				// The whole OrderBean goes under the key "order", plus "title" only for
				// OrderUploadActivity.
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}
	}

}
