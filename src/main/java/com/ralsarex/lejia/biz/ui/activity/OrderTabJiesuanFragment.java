/*
 * Lists orders of list type 3 in pages of 20, loading page 0 with a waiting dialog when the view
 * is created and then on pull gestures. The adapter reads mOrderList in place, and mCurrentPage is
 * the next page to request: it is reset by onRefresh and pull-down and advanced by each successful
 * page. After every successful response the number of loaded rows is written into the host's
 * order-number bean through setSettleMent and the host redraws its tip numbers, so the host must
 * be an OrderListActivity.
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

public class OrderTabJiesuanFragment extends VehicleFragment {
	PullToRefreshListView mPullRefreshListView;
	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private GetOrderJiesuanAdapter mGetOrderAdapter;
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
				// "clean" orders open OrderXicheDetailActivity and all others open
				// OrderUploadActivity; either way the title is order_detail.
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
		mGetOrderAdapter = new GetOrderJiesuanAdapter(getActivity());
		actualListView.setAdapter(mGetOrderAdapter);
		mGetOrderAdapter.setList(mOrderList);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 0;
				// Passing false keeps the waiting dialog off during pull gestures.
				queryJiesuanOrder(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				queryJiesuanOrder(false);
			}

		});
		// This is the only automatic load of the tab.
		onRefresh();
		return view;
	}

	@Override
	public void onResume() {
		// Adds nothing to the base behaviour, so resuming does not reload the list.
		super.onResume();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		mCurrentPage = 0;
		// Passing true shows a waiting dialog for this initial or explicit reload.
		queryJiesuanOrder(true);
	}

	private void queryJiesuanOrder(boolean showWattingDialog) {
		DataSource.getRequest().getOrderListByType(3, mCurrentPage, 20, new OnResponseListener<OrderJson>(getActivity(), showWattingDialog) {

			@Override
			public void onSuccess(OrderJson result, Response response) {
				// Whatever the outcome, the settlement count sent to the host is the rows loaded
				// so far, for example 20 after one full page, rather than a server total.
				if (result != null) {
					ArrayList<OrderBean> list = result.getContent();
					if (list != null) {
						// Page 0 replaces the list and later pages append. The page advances only
						// on non-null content, so a failed page is requested again on the next
						// pull-up.
						if (mCurrentPage++ == 0) {
							mOrderList.clear();
						}
						mOrderList.addAll(list);
						mGetOrderAdapter.notifyDataSetChanged();
					}
				}
				((OrderListActivity) getActivity()).getOrderNumBean().setSettleMent(mOrderList == null ? 0 : mOrderList.size());
				((OrderListActivity) getActivity()).initTipNum();
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
}
