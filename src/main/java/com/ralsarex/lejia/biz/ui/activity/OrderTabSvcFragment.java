/*
 * Shows the in-service orders in a pull-to-refresh list and opens a detail screen when an order is
 * tapped. querySvcOrder fetches pages of 20 orders. mCurrentPage is zero for a reload, which makes
 * the reply clear mOrderList before the new page is appended, and it advances only after a reply
 * that carries a list. onResume and pull-down restart from page zero, while pull-up requests the
 * page after the last one loaded. Each reply also writes the list size into the host
 * OrderListActivity's counters, so the fragment must be hosted by that activity.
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

/**
 * 对接中的订单
 */
public class OrderTabSvcFragment extends VehicleFragment {
	PullToRefreshListView mPullRefreshListView;
	private GetOrderSvcAdapter mGetOrderAdapter;
	/**
	 * Given to the adapter in onCreateView; each page result is merged here and the adapter is
	 * then told to redraw.
	 */
	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	/**
	 * Zero-based index of the next page to request; 0 means the next reply replaces the whole
	 * list.
	 */
	private int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.order_tab_svc, container, false);
		// pull listview
		mPullRefreshListView = getViewById(view,
				R.id.pull_refresh_list);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//listview点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderBean orderBean = (OrderBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// Calling equals on the literal sends an order with a null category code to the
				// upload screen instead of failing.
				if("clean".equals(orderBean.getCommodityCategoryCode()))
				{
					intent.setClass(getActivity(), OrderXicheDetailActivity.class);
				} else {
					intent.setClass(getActivity(), OrderUploadActivity.class);
				}
				Bundle data = new Bundle();
				data.putString("title","上传订单资料");
				data.putSerializable("order", orderBean);
				intent.putExtras(data);
				launch(intent);
			}
		});
		
		mGetOrderAdapter = new GetOrderSvcAdapter(getActivity());
		actualListView.setAdapter(mGetOrderAdapter);
		mGetOrderAdapter.setList(mOrderList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				mCurrentPage = 0;
				querySvcOrder(false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");//设置上一次更新时间
				// The page index is kept, so this asks for the page after those already loaded,
				// e.g. page 2 once pages 0 and 1 have arrived.
				querySvcOrder(false);
			}
		});
		return view;
	}
	

	@Override
	public void onResume() {
		//刷新
		onRefresh();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		mCurrentPage = 0;
		// Passing true shows the loading dialog, unlike the silent pull gestures, which pass
		// false.
		querySvcOrder(true);
	}

	/**
	 * 获取进行中的订单列表
	 */
	private void querySvcOrder(boolean isShowDialog) {
		DataSource.getRequest().getOrderListByType(
				2,
				mCurrentPage, 
				20, new OnResponseListener<OrderJson>(
						getActivity(),isShowDialog) {

					@Override
					public void onSuccess(OrderJson result, Response response) {
						if (null != result) {
							ArrayList<OrderBean> currentOrderList = result
									.getContent();
							if (null != currentOrderList) {
								// Clearing only for a page-0 reply keeps earlier pages when
								// loading more, while a refresh starts over.
								if (mCurrentPage == 0) {
									mOrderList.clear();
								} 
								mCurrentPage++;
								mOrderList.addAll(currentOrderList);
								mGetOrderAdapter.notifyDataSetChanged();
							}

						}
						((OrderListActivity) getActivity()).getOrderNumBean().setInService(
								(null == mOrderList ? 0 : mOrderList.size()));
						((OrderListActivity) getActivity()).initTipNum();

						// Runs on every successful reply, even when result or its content is null,
						// so the pull indicator is stopped in all those cases.
						mPullRefreshListView.onRefreshComplete();
					}

				});
	}

}
