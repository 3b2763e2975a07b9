/*
 * Lists orders of list type 5 in pages of 20, loading page 0 with a waiting dialog once when the
 * view is created and then on pull gestures. Rows are shared with the adapter through mOrderList.
 * mCurrentPage holds the next page to request: onRefresh and pull-down reset it to 0, and each
 * successful page advances it. After each successful response the host OrderListActivity is asked
 * to redraw its tip numbers, though this tab sets no count of its own.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.json.OrderJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import retrofit.client.Response;

public class OrderTabFinishedFragment extends VehicleFragment {
	PullToRefreshListView mPullRefreshListView;
	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private GetOrderFinishedAdapter mGetOrderAdapter;
	private int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.order_tab_jiesuan, container, false);
		mPullRefreshListView = getViewById(view, R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBean order = (OrderBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// "clean" orders open OrderXicheDetailActivity and every other order opens
				// OrderUploadActivity, both titled order_detail.
				if ("clean".equals(order.getCommodityCategoryCode())) {
					intent.setClass(getActivity(), OrderXicheDetailActivity.class);
				} else {
					intent.setClass(getActivity(), OrderUploadActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.order_detail));
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				launch(intent);
			}
		});
		mGetOrderAdapter = new GetOrderFinishedAdapter(getActivity());
		actualListView.setAdapter(mGetOrderAdapter);
		mGetOrderAdapter.setList(mOrderList);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 0;
				// Passing false hides the waiting dialog during pull gestures.
				queryFinishedOrder(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				queryFinishedOrder(false);
			}

		});
		// With no onResume override, this is the only automatic load, so returning to the tab does
		// not refresh it.
		onRefresh();
		return view;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		mCurrentPage = 0;
		// Passing true shows a waiting dialog for the initial load.
		queryFinishedOrder(true);
	}

	private void queryFinishedOrder(boolean showWattingDialog) {
		DataSource.getRequest().getOrderListByType(5, mCurrentPage, 20, new OnResponseListener<OrderJson>(getActivity(), showWattingDialog) {

			@Override
			public void onSuccess(OrderJson result, Response response) {
				if (result != null) {
					ArrayList<OrderBean> list = result.getContent();
					if (list != null) {
						// The post-increment means an old value of 0 replaces the list; the value
						// then becomes 1, so the next pull-up fetches page 1. Null content leaves
						// the page unchanged.
						if (mCurrentPage++ == 0) {
							mOrderList.clear();
						}
						mOrderList.addAll(list);
						mGetOrderAdapter.notifyDataSetChanged();
					}
				}
				((OrderListActivity) getActivity()).initTipNum();
				// Reached even when nothing was added, so the pull indicator stops.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
}
