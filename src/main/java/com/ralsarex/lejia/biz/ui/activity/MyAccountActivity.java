/*
 * Shows the shop's account balance above a paged list of withdrawal records, fetched through
 * DataSource in pages of 10. The first page loads with a waiting dialog and replaces the list.
 * Each pull-up load waits one second, advances the page counter and appends to the list.
 * showDetailData rebinds the adapter, uses the record count to decide whether the load-more footer
 * stays, and restores the scroll position that the scroll listener saved when a load-more set
 * isScroll. The cash-out bar slides out while the list is dragged and slides back in when
 * scrolling stops.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.VehicleApp;
import com.ralsarex.lejia.biz.bean.DrawMoneyRecordVO;
import com.ralsarex.lejia.biz.bean.RecordJson;
import com.ralsarex.lejia.biz.bean.ShopBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.util.CommonUtil;
import com.ralsarex.lejia.biz.ui.widget.xlistview.XListView;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAccountActivity extends VehicleActivity implements XListView.IXListViewListener {

	private TextView tv_account_no;
	private XListView xlv_record;
	private LinearLayout ll_cashout;
	private Button btn_right;

	private MyAccountAdapter adapter;
	private Handler mHandler;
	private Animation anim_in;
	private Animation anim_out;
	private ArrayList<DrawMoneyRecordVO> mRecordList = new ArrayList<DrawMoneyRecordVO>();
	/**
	 * Balance from the launching intent, 0 when the extra is missing; onResume replaces the shown
	 * value whenever the app holds a shop.
	 */
	private int account_balance;
	/**
	 * First visible position, saved when scrolling goes idle and reapplied after a load-more
	 * appends records.
	 */
	private int scrollPos;
	/**
	 * Pixel offset of the first visible child, taken on every scroll-state change; 0 when the list
	 * has no children.
	 */
	private int scrollTop;
	/**
	 * Zero-based page index, passed as a string to the request; it must always parse as an
	 * integer, because onLoadMore, the failure path and showDetailData all call Integer.parseInt
	 * on it.
	 */
	private String page = "0";
	private String size = "10";
	/**
	 * Must match size, since showDetailData uses it to work out whether the last page was full.
	 */
	private int sizeInt = 10;
	private String page0 = "0";
	/**
	 * Set once a load-more request is sent and cleared by showDetailData after the saved position
	 * is restored.
	 */
	private boolean isScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		account_balance = getIntent().getIntExtra("account_balance", 0);
		initView();

		anim_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		anim_in.setDuration(1000);
		anim_out = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		anim_out.setDuration(2000);

		adapter = new MyAccountAdapter(this);
		mHandler = new Handler();

		// page is still "0" here, and dialog true selects the path that shows a waiting dialog and
		// replaces the list.
		getMoneyRecord(false, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShopBean shop = VehicleApp.getShop();
		if (shop != null) {
			// Overrides the intent's balance each time the screen returns, for example after
			// coming back from the cash-apply screen.
			tv_account_no.setText(CommonUtil.formatPrice(shop.getAccountBalance()));

		}
	}

	private void initView() {
		initTop();
		setTitle("我的账户");
		tv_account_no = (TextView) findViewById(R.id.tv_account_no);
		ll_cashout = (LinearLayout) findViewById(R.id.ll_cashout);
		xlv_record = (XListView) findViewById(R.id.xlv_record);
		btn_right = (Button) findViewById(R.id.btn_right);
		xlv_record.init(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

		xlv_record.setPullLoadEnable(true);
		// Only pull-up loading is active; onRefresh is empty.
		xlv_record.setPullRefreshEnable(false);
		xlv_record.setXListViewListener(this);
		xlv_record.setOnScrollListener(scrollListener);
		tv_account_no.setText(CommonUtil.formatPrice(account_balance));
		xlv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing the records, so
				// position 1 opens record 0.
				DrawMoneyRecordVO item = mRecordList.get(position - 1);
				if (item != null) {
					Intent intent = new Intent(MyAccountActivity.this, CashOutDetailActivity.class);
					intent.putExtra("DrawMoneyRecordVO", item);
					startActivity(intent);
				}

			}
		});
		// Both clicks reach onClick below, which dispatches by view id.
		findViewById(R.id.ll_cashout).setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * pageTo0 first resets page to page0; dialog selects the first-page path (replace the list,
	 * waiting dialog) or the silent load-more path (append).
	 */
	private void getMoneyRecord(boolean pageTo0, boolean dialog) {
		if (pageTo0) {
			page = page0;
		}
		if (dialog) {
			DataSource.getRequest().getDrawMoneyRecord(page, size, new OnResponseListener<RecordJson>(this) {

				@Override
				public void onSuccess(RecordJson result, Response arg1) {
					// An empty first page only shows a toast and leaves the list and footer as
					// they were.
					if (result == null || result.getContent() == null || result.getContent().size() <= 0) {
						showToast("暂无提现记录");
					} else {
						// Replaces the list, which stays empty until a first page with at least one
						// record arrives.
						mRecordList = result.getContent();
						showDetailData();
					}

				}
			});
		} else {
			DataSource.getRequest().getDrawMoneyRecord(page, size, new retrofit.Callback<RecordJson>() {

				@Override
				public void failure(RetrofitError arg0) {
					// The page counter advanced by onLoadMore is taken back, so the next attempt
					// asks for the failed page again.
					page = String.valueOf(Integer.parseInt(page) - 1);
					xlv_record.hideMore(false);
					onLoad();
				}

				@Override
				public void success(RecordJson result, Response arg1) {
					// An empty page hides the footer and stops the loading indicator; the advanced
					// page number is kept.
					if (result == null || result.getContent() == null || result.getContent().size() <= 0) {
						xlv_record.hideMore(false);
						onLoad();
					} else {
						mRecordList.addAll(result.getContent());
						showDetailData();
					}

				}
			});

		}

	}

	private void showDetailData() {
		adapter.setList(mRecordList);
		// The adapter is set again on every load, and the saved scroll position is reapplied
		// below.
		xlv_record.setAdapter(adapter);
		// Fewer items in total than full pages (10 each) up to the current one means the last
		// page was short and nothing more is to fetch, so the load-more footer is hidden.
		if (adapter.getCount() < sizeInt * (Integer.parseInt(page) + 1)) {
			// Example: on page "1" with 15 records, 15 < 10 × 2 = 20, so the footer is hidden;
			// with 20 records it stays visible.
			xlv_record.hideMore(false);
		} else {
			xlv_record.hideMore(true);
		}
		if (isScroll) {
			xlv_record.setSelectionFromTop(scrollPos, scrollTop);
			isScroll = false;
		}
		// Ends the load-more and refresh indicators on every path through this method.
		onLoad();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_right:
				launch(MyIncomeRecordActivity.class);
				break;
			case R.id.ll_cashout:
				launch(CashApplyActivity.class);
				break;
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the first visible row is saved and the cash-out bar slides in
			// over one second.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				scrollPos = xlv_record.getFirstVisiblePosition();
				ll_cashout.startAnimation(anim_in);
				ll_cashout.setVisibility(View.VISIBLE);
			}
			else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// A finger drag hides the bar with a two-second slide-out; a fling changes neither
				// the bar nor scrollPos.
				ll_cashout.startAnimation(anim_out);
				ll_cashout.setVisibility(View.GONE);
			}
			View v = xlv_record.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	// 下拉刷新
	@Override
	public void onRefresh() {

	}

	// 上啦加载
	@Override
	public void onLoadMore() {
		// After a one-second delay, the page is advanced and the append path is requested;
		// isScroll is set so the current scroll position is restored once the records arrive.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				page = String.valueOf(Integer.parseInt(page) + 1);
				getMoneyRecord(false, false);
				isScroll = true;
			}
		}, 1000);
	}

	private void onLoad() {
		xlv_record.stopLoadMore();
		xlv_record.stopRefresh();
	}

	/**
	 * Inflates my_record_item for each row and fills in the status, time and amount through
	 * ViewHolder.get.
	 */
	class MyAccountAdapter extends ArrayListAdapter<DrawMoneyRecordVO> {

		public MyAccountAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_record_item, null);
			}
			final DrawMoneyRecordVO recordVo = mList.get(position);
			if (recordVo != null) {
				TextView tv_status = ViewHolder.get(convertView, R.id.tv_item_status);
				TextView tv_time = ViewHolder.get(convertView, R.id.tv_item_time);
				TextView tv_money = ViewHolder.get(convertView, R.id.tv_item_money);
				String statusNo = recordVo.getDrawMoneyStatus();
				// Status "1" is in progress, "2" succeeded; any other value, null included, shows no
				// status text, so a recycled row keeps none of the previous record's.
				if ("1".equals(statusNo)) {
					tv_status.setText("提现处理中");
					tv_status.setTextColor(Color.parseColor("#f13f2f"));
				} else if ("2".equals(statusNo)) {
					tv_status.setText("提现成功");
					tv_status.setTextColor(Color.parseColor("#333333"));
				} else {
					tv_status.setText("");
				}

				tv_time.setText(recordVo.getTime());
				// The stored amount is divided by "100" with StringUtils.divide and shown with a
				// leading minus sign.
				tv_money.setText("-" + StringUtils.divide(recordVo.getMoney(), "100"));

			}

			return convertView;
		}
	}

}
