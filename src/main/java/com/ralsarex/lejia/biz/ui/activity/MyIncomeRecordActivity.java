package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.framework.ui.ArrayListAdapter;
import com.ralsarex.framework.ui.ViewHolder;
import com.ralsarex.framework.util.StringUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.IncomeRecordBeanList;
import com.ralsarex.lejia.biz.bean.IncomeRecordVO;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.widget.xlistview.XListView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @describe 收入记录
 */
public class MyIncomeRecordActivity extends VehicleActivity implements XListView.IXListViewListener {

	private XListView xlv_income_record;
	private MyIncomeAdapter adapter;
	private ArrayList<IncomeRecordVO> mIncomeList = new ArrayList<IncomeRecordVO>();
	private Handler mHandler;
	private LinearLayout ll_no_data;
	private String page = "0";
	private String size = "10";
	private int sizeInt = 10;
	private String page0 = "0";
	private boolean isScroll = false;
	private int scrollPos;
	private int scrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_income_record);
		initViews();
		mHandler = new Handler();
		adapter = new MyIncomeAdapter(this);
		getIncomeRecord(false, true);
	}

	private void initViews() {
		initTop();
		setTitle("收入记录");
		xlv_income_record = (XListView) findViewById(R.id.xlv_income_record);
		ll_no_data = (LinearLayout) findViewById(R.id.no_data_layout);

		xlv_income_record.init(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		xlv_income_record.setPullLoadEnable(true);
		xlv_income_record.setPullRefreshEnable(false);
		xlv_income_record.setXListViewListener(this);
		xlv_income_record.setOnScrollListener(scrollListener);
		// A tapped row opens its record (getItemAtPosition skips the list's header row).
		xlv_income_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MyIncomeRecordActivity.this, MyIncomeRecordDetail.class).putExtra("detail",
						(IncomeRecordVO) parent.getItemAtPosition(position)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void getIncomeRecord(boolean pageTo0, boolean dialog) {
		if (pageTo0) {
			page = page0;
		}
		if (dialog) {
			DataSource.getRequest().getIncomeRecord(page, size, new OnResponseListener<IncomeRecordBeanList>(this) {

				@Override
				public void onSuccess(IncomeRecordBeanList t, Response response) {
					if (t != null && t.getContent() != null && t.getContent().size() > 0) {
						mIncomeList = t.getContent();
						showDetailData();
					} else {
						xlv_income_record.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			DataSource.getRequest().getIncomeRecord(page, size, new Callback<IncomeRecordBeanList>() {

				@Override
				public void success(IncomeRecordBeanList t, Response response) {
					if (t != null && t.getContent() != null && t.getContent().size() > 0) {
						mIncomeList.addAll(t.getContent());
						showDetailData();
					} else {
						xlv_income_record.hideMore(false);
						onLoad();
					}

				}

				@Override
				public void failure(RetrofitError error) {
					// The page raised for this request is taken back, so the next try asks for it again.
					page = String.valueOf(Integer.parseInt(page) - 1);
					xlv_income_record.hideMore(false);
					onLoad();
				}
			});
		}

	}

	/**
	 * 加载详情数据
	 */
	private void showDetailData() {
		adapter.setList(mIncomeList);
		xlv_income_record.setAdapter(adapter);
		// Fewer records than full pages up to this one: the last page was short, nothing more to load.
		if (adapter.getCount() < sizeInt * (Integer.parseInt(page) + 1)) {
			xlv_income_record.hideMore(false);
		} else {
			xlv_income_record.hideMore(true);
		}
		if (isScroll) {
			xlv_income_record.setSelectionFromTop(scrollPos, scrollTop);
			isScroll = false;
		}
		onLoad();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = String.valueOf(Integer.parseInt(page) + 1);
				getIncomeRecord(false, false);
				isScroll = true;
			}
		}, 1000);
	}

	private void onLoad() {
		xlv_income_record.stopLoadMore();
		xlv_income_record.stopRefresh();
	}

	class MyIncomeAdapter extends ArrayListAdapter<IncomeRecordVO> {

		public MyIncomeAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_record_item, null);
			}
			IncomeRecordVO recordVo = mList.get(position);
			if (recordVo != null) {
				TextView tv_status = ViewHolder.get(convertView, R.id.tv_item_status);
				TextView tv_time = ViewHolder.get(convertView, R.id.tv_item_time);
				TextView tv_money = ViewHolder.get(convertView, R.id.tv_item_money);

				tv_status.setText(recordVo.getOperateType());
				tv_status.setTextColor(Color.parseColor("#333333"));
				tv_time.setText(recordVo.getTime());
				tv_money.setText("+" + StringUtils.divide(recordVo.getMoney(), "100"));
				tv_money.setTextColor(Color.parseColor("#2ac380"));
			}
			return convertView;
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				scrollPos = xlv_income_record.getFirstVisiblePosition();
			}
			View v = xlv_income_record.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
	};
}
