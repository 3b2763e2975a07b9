/*
 * Lists one period's orders, with the day, week or month picked by position through TIME_TYPE, and
 * pages further with a pull from the bottom, 20 orders per request. An AsyncTask separately
 * fetches the period's order count and total amount. The view is built once and cached in mView;
 * later onCreateView calls detach it from its old parent and return the same view. Each page of
 * results is appended to mOrderList and advances mCurrentPage. Paging is disabled once the list
 * size equals totleSum; both the paging callback and the totals task make that check, because
 * either may finish last.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.framework.exception.AppException;
import com.ralsarex.framework.log.L;
import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.OrderBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.json.OrderJson;
import com.ralsarex.lejia.biz.json.OrderNumAndAmountJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.util.ExceptionUtil;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import retrofit.client.Response;

public class MyBillFragment extends VehicleFragment {

	private ArrayList<OrderBean> mOrderList = new ArrayList<OrderBean>();
	private PullToRefreshListView mPullRefreshListView;
	private BillInfoAdapter mBillInfoAdapter;
	/**
	 * Index from 0 to 2 into TIME_TYPE, set by instance() and restored from the arguments.
	 */
	private int mCurrentPosition;
	/**
	 * Zero-based page number for the next request, advanced after each response whose content is
	 * not null.
	 */
	private int mCurrentPage;
	/**
	 * Total order count from the totals task; it stays 0 until that task returns.
	 */
	private int totleSum;
	private View mView;
	/**
	 * Maps the page position to the period code sent with both requests.
	 */
	private int[] TIME_TYPE = { 1, 2, 3 };// 1 本日 2 本周 3 本月

	public static MyBillFragment instance(int position) {
		MyBillFragment fragment = new MyBillFragment();
		fragment.setCurrentPosition(position);
		return fragment;
	}

	public void setCurrentPosition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
		// Kept in the arguments too, so a fragment that the manager restores after the activity is
		// recreated keeps its period.
		Bundle args = new Bundle();
		args.putInt("position", currentPosition);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCurrentPosition = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view, the adapter and the first requests are created only on the first call; later
		// calls reuse mView.
		if (null == mView) {
			View view = inflater.inflate(R.layout.my_bill_pager, null, false);
			mPullRefreshListView = getViewById(view, R.id.lv_bill_info);
			// Only pulling at the end of the list fires onRefresh, which asks for the next page.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			mBillInfoAdapter = new BillInfoAdapter(getActivity());
			actualListView.setAdapter(mBillInfoAdapter);
			mBillInfoAdapter.setList(mOrderList);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = "";
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					queryMyBill(false);
				}
			});

			queryMyBill(true);
			L.v("--------------------test");
			new GetOrderNumAndAmount().execute(TIME_TYPE[mCurrentPosition]);
			mView = view;
		}

		// A view can have only one parent, so the cached view is removed from its previous
		// container before being returned.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null)
			parent.removeView(mView);

		return mView;
	}

	// 查询账单列表
	private void queryMyBill(boolean showWattingDialog) {
		// showWattingDialog is true only for the initial load from onCreateView.
		DataSource.getRequest().getOrderListByTime(TIME_TYPE[mCurrentPosition], mCurrentPage, 20,
				new OnResponseListener<OrderJson>(getActivity(), showWattingDialog) {

					@Override
					public void onSuccess(OrderJson result, Response arg1) {

						if (result != null) {
							ArrayList<OrderBean> list = result.getContent();
							if (list != null) {
								// A non-null but empty page still advances the page number.
								mCurrentPage += 1;
								mOrderList.addAll(list);
								mBillInfoAdapter.notifyDataSetChanged();
								L.v("==========sssssss");
								// Example: with totleSum 45, pages of 20, 20 and 5 reach 45 and
								// disable pulling. Before the totals arrive, totleSum is 0, so
								// this matches only while the list is empty.
								if (totleSum == mOrderList.size()) {
									mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
								}
							}

							L.v("==========sssssss============");
						}

						// Ends the pull animation even when the result is null.
						mPullRefreshListView.onRefreshComplete();
					}

				});

	}

	class GetOrderNumAndAmount extends AsyncTask<Integer, Void, OrderNumAndAmountJson> {

		@Override
		protected OrderNumAndAmountJson doInBackground(Integer... params) {
			OrderNumAndAmountJson orderNumAndAmount = null;
			try {
				// A synchronous call on the background thread; on AppException the message helper
				// is called and null is returned, so onPostExecute leaves the totals untouched.
				orderNumAndAmount = DataSource.newInstance().getOrderNumAndAmount(params[0]);
			} catch (AppException e) {
				ExceptionUtil.showMessage(getActivity(), e);
			}
			return orderNumAndAmount;
		}

		@Override
		protected void onPostExecute(OrderNumAndAmountJson result) {
			if (result != null) {
				TextView tv_total = getViewById(mView, R.id.tv_total);
				// The amount passes through PubUtils.getJieSuanAmount before it is shown in red
				// inside the HTML text.
				String moneyAmount = PubUtils.getJieSuanAmount(String.valueOf(result.getAmount()));
				String html = "<font color='#666666'>合计：</font><font color='#FF0000'>" + moneyAmount + "</font>元";
				tv_total.setText(Html.fromHtml(html));

				TextView tv_count = getViewById(mView, R.id.tv_count);
				totleSum = result.getNumber();

				tv_count.setText("共" + totleSum + "笔");
				L.v("==========sssssss---------");
				// Repeats the paging check for the case where the pages finished loading before
				// the totals arrived.
				if (totleSum == mOrderList.size()) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}

			}

		}

	}

}
