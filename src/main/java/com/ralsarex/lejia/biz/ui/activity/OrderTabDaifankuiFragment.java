/*
 * Lists orders of list type 3's sibling type 1, loading page 0 with a waiting dialog each time the
 * fragment resumes and paging further on pull-up. After every successful response it writes the
 * number of loaded orders into the host's order-number bean through setNeedFeedBack and asks the
 * host to redraw its tip numbers, so the hosting activity must be an OrderListActivity. The
 * adapter reads mOrderList in place, and mCurrentPage is the next page to request.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.framework.log.L;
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

public class OrderTabDaifankuiFragment extends VehicleFragment {
	PullToRefreshListView mPullRefreshListView;
	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private GetOrderDaifankuiAdapter mGetOrderAdapter;
	private int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.order_tab_daifankui, container, false);
		mPullRefreshListView = getViewById(view, R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mGetOrderAdapter = new GetOrderDaifankuiAdapter(getActivity());
		actualListView.setAdapter(mGetOrderAdapter);
		// Every row here opens OrderDetailActivity with the order under the "order" key, whatever
		// its status.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", (OrderBean) parent.getAdapter().getItem(position));
				intent.putExtras(bundle);
				launch(intent);
			}
		});

		mGetOrderAdapter.setList(mOrderList);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 0;
				// Pull gestures pass false, so no waiting dialog covers the list's own pull
				// indicator.
				queryDaifankuiOrder(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				queryDaifankuiOrder(false);
			}

		});
		return view;
	}

	@Override
	public void onResume() {
		// The first load comes from here, because onCreateView sends no request; onRefresh runs
		// before super.onResume.
		onRefresh();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		L.e("--daifankui->>onRefresh");
		mCurrentPage = 0;
		// Passes true so a waiting dialog shows during resume-driven reloads.
		queryDaifankuiOrder(true);
	}

	private void queryDaifankuiOrder(boolean showWattingDialog) {

		DataSource.getRequest().getOrderListByType(1, mCurrentPage, 20, new OnResponseListener<OrderJson>(getActivity(), showWattingDialog) {

			@Override
			public void onSuccess(OrderJson result, Response response) {
				// Whatever the outcome, the host's feedback count is then set to the rows loaded
				// so far, not a server total. For example, it is 40 after two full pages of 20.
				if (result != null) {
					ArrayList<OrderBean> list = result.getContent();
					if (list != null) {
						// Page 0 replaces the list and later pages append. mCurrentPage advances
						// only when content is non-null, so a failed page is requested again.
						if (mCurrentPage++ == 0) {
							mOrderList.clear();
						}
						mOrderList.addAll(list);
						mGetOrderAdapter.notifyDataSetChanged();
					}
				}
				((OrderListActivity) getActivity()).getOrderNumBean().setNeedFeedBack(mOrderList == null ? 0 : mOrderList.size());
				((OrderListActivity) getActivity()).initTipNum();
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
}
