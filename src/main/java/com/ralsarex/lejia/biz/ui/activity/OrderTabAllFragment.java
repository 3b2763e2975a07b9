/*
 * Shows a paged list of orders fetched by list type 4, plus a free-text search that replaces the
 * list with matching orders. Both paths write into the single mOrderList that the adapter was
 * given in onCreateView and then call notifyDataSetChanged, so the adapter reads the list in
 * place. mCurrentPage is the next page to request: pull-down and onResume reset it to 0, and each
 * successful page increments it. Tapping a row picks a detail screen from the order's category and
 * status codes.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.framework.util.StringUtils;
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

public class OrderTabAllFragment extends VehicleFragment {
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Shared with the adapter through setList; it is cleared and refilled rather than replaced, so
	 * the adapter keeps seeing the same instance.
	 */
	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private GetOrderAdapter mGetOrderAdapter;
	/**
	 * Next page index to request; it advances only inside the success callback.
	 */
	private int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.order_tab_all, container, false);
		initSearch(view);
		mPullRefreshListView = getViewById(view, R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which fetches the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBean order = (OrderBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				String payStatus = order.getPayStatus();
				String totalStatus = order.getTotalStatus();
				// Category "clean" wins over any status. Otherwise a totalStatus of 40, 42, 45 or
				// 65, or a payStatus of 50, opens the upload screen. For example, totalStatus "45"
				// opens it titled order_detail, while 40 or 42 use upload_order_info.
				if ("clean".equals(order.getCommodityCategoryCode())) {
					intent.setClass(getActivity(), OrderXicheDetailActivity.class);
				}else if ("40".equals(totalStatus) || "42".equals(totalStatus) || "45".equals(totalStatus) || "50".equals(payStatus) || "65".equals(totalStatus)) {
					intent.setClass(getActivity(), OrderUploadActivity.class);
					if ("40".equals(totalStatus) || "42".equals(totalStatus)) {
						bundle.putString("title", getString(R.string.upload_order_info));
					} else {
						bundle.putString("title", getString(R.string.order_detail));
					}
				} else {
					intent.setClass(getActivity(), OrderDetailActivity.class);
				}
				intent.putExtras(bundle);
				launch(intent);
			}
		});
		mGetOrderAdapter = new GetOrderAdapter(getActivity());
		actualListView.setAdapter(mGetOrderAdapter);
		mGetOrderAdapter.setList(mOrderList);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 0;
				queryAllOrder();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the "last updated" label under the footer before the next page loads.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				queryAllOrder();
			}

		});
		// Here onRefresh only resets the page to 0; the first fetch comes from onResume.
		onRefresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 0 on every resume, so coming back from an order shows the list anew
		// with current statuses.
		onRefresh();
		queryAllOrder();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Unlike the sibling tabs, this override sends no request, so callers that need data must
		// call queryAllOrder afterwards.
		mCurrentPage = 0;
	}

	private void queryAllOrder() {
		// Requests 20 orders of type 4 for mCurrentPage, using the listener's default dialog
		// setting.
		DataSource.getRequest().getOrderListByType(4, mCurrentPage, 20, new OnResponseListener<OrderJson>(getActivity()) {

			@Override
			public void onSuccess(OrderJson result, Response response) {
				if (result != null) {
					ArrayList<OrderBean> list = result.getContent();
					if (list != null) {
						// The post-increment compares the old value. A page-0 response clears the
						// list before adding, and mCurrentPage then becomes 1, so the next pull-up
						// asks for page 1 and appends. A null result or null content leaves the
						// page unchanged, so the next pull-up asks for the same page again.
						if (mCurrentPage++ == 0) {
							mOrderList.clear();
						}
						mOrderList.addAll(list);
						mGetOrderAdapter.notifyDataSetChanged();
					}
				}
				// Runs even when nothing was added, so the pull indicator stops spinning.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void initSearch(View view) {
		final EditText et_input = getViewById(view, R.id.et_input);
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchOrder(et_input.getText().toString());
				}
				// Returning true consumes every editor action, not only search.
				return true;
			}
		});
		getViewById(view, R.id.iv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchOrder(et_input.getText().toString());
			}
		});
	}

	private void searchOrder(String input) {
		// Blank input, as judged by StringUtils.isBlank, shows a toast asking for search terms and
		// sends no request.
		if (StringUtils.isBlank(input)) {
			showToast("请输入搜索条件！");
		} else {
			DataSource.getRequest().getOrderListByCondition(input, new OnResponseListener<OrderJson>(getActivity()) {

				@Override
				public void onSuccess(OrderJson result, Response response) {
					// The list is cleared before the null check, so a result with no content
					// leaves an empty list and a toast saying no matching orders were found.
					mOrderList.clear();
					if (result != null && result.getContent() != null) {
						mOrderList.addAll(result.getContent());
					} else {
						showToast("未搜索到相关订单！");
					}
					mGetOrderAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
