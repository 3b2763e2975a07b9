package com.ralsarex.lejia.biz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.bean.LejiaquanBean;
import com.ralsarex.lejia.biz.http.DataSource;
import com.ralsarex.lejia.biz.http.OnResponseListener;
import com.ralsarex.lejia.biz.json.LejiaquanJson;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ralsarex.lejia.biz.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Used coupons of one period (pager position 0..3 = 本日, 本月, 三月内, 本年), 20 per page. Pull
 * down reloads page 0, pull up appends the next page; a row opens its details.
 */
public class ChakanLejiaquanFragment extends VehicleFragment {

	private static final String ARG_POSITION = "position";
	/**
	 * Sent as size on every request. Pull-up paging relies on every page using this size.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Period code sent as timeType, indexed by the pager position: 1 本日, 2 本月, 3 三月内, 4 本年.
	 */
	private static final int[] TIME_TYPE = { 1, 2, 3, 4 };

	private ArrayList<LejiaquanBean> mQuanList = new ArrayList<LejiaquanBean>();
	private PullToRefreshListView mPullRefreshListView;
	private QuanInfoAdapter mQuanInfoAdapter;
	private TextView tv_empty;
	private View mView;
	/**
	 * Next page to ask for; page 0 replaces the list, later pages append.
	 */
	private int mCurrentPage;

	/**
	 * The position is kept in the arguments so it survives the fragment being recreated.
	 */
	public static ChakanLejiaquanFragment instance(int position) {
		ChakanLejiaquanFragment fragment = new ChakanLejiaquanFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The period code of this page's position.
	 */
	public int getTimeType() {
		// Without arguments the fragment uses position 0, which is timeType 1.
		int position = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
		// The modulo keeps any position in range. For example, position 5 gives index 1, which is
		// timeType 2.
		return TIME_TYPE[position % TIME_TYPE.length];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; the pager may ask for the view again after detaching it.
		if (mView == null) {
			View view = inflater.inflate(R.layout.chakan_lejiaquan_pager, container, false);
			tv_empty = getViewById(view, R.id.tv_used_quan_empty);
			mPullRefreshListView = getViewById(view, R.id.lv_used_quan);
			// BOTH enables both pulls: down reloads and up loads the next page.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			mQuanInfoAdapter = new QuanInfoAdapter(getActivity());
			mQuanInfoAdapter.setList(mQuanList);
			actualListView.setAdapter(mQuanInfoAdapter);

			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The parent's adapter accounts for the list's header rows.
					Object item = parent.getAdapter().getItem(position);
					if (item instanceof LejiaquanBean) {
						Intent intent = new Intent(getActivity(), LejiaquanDetailActivity.class);
						intent.putExtra(LejiaquanDetailActivity.INTENT_LEJIAQUANBEAN,
								(LejiaquanBean) item);
						launch(intent);
					}
				}
			});

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull down ignores mCurrentPage. A successful page 0 resets it to 1.
					queryUsedQuan(0, false);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// mCurrentPage only moves on after a successful reply, so a failed pull-up
					// asks for the same page again.
					queryUsedQuan(mCurrentPage, false);
				}
			});

			mView = view;
			// The first load shows the waiting dialog. Later pulls rely on the list's own
			// indicator.
			queryUsedQuan(0, true);
		}

		// A pager may ask again while the cached view still sits in its old parent. Adding a child
		// that has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * Reloads the first page.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Before the first onCreateView there is no list to fill.
		if (mView != null) {
			queryUsedQuan(0, true);
		}
	}

	private void queryUsedQuan(final int pageNo, boolean showWaitingDialog) {
		DataSource.getRequest().getUsedLejiaquanList(getTimeType(), pageNo, PAGE_SIZE,
				new OnResponseListener<LejiaquanJson>(getActivity(), showWaitingDialog) {

					@Override
					public void onSuccess(LejiaquanJson result, Response response) {
						// The reply can arrive after the fragment has left its activity, and its
						// views must not be touched then.
						if (!isAdded()) {
							return;
						}
						// A null reply or one without content changes nothing, but the refresh
						// still ends.
						if (result != null && result.getContent() != null) {
							if (pageNo == 0) {
								mQuanList.clear();
							}
							mQuanList.addAll(result.getContent());
							// For example, page 0 succeeds, so the next pull-up asks for page 1.
							// An empty page still moves the counter on.
							mCurrentPage = pageNo + 1;
							mQuanInfoAdapter.notifyDataSetChanged();
						}
						showLoaded();
					}

					@Override
					public void onFailure(String code, String message) {
						// The base shows the message. The waiting dialog is already gone at this
						// point.
						super.onFailure(code, message);
						if (isAdded()) {
							showLoaded();
						}
					}
				});
	}

	private void showLoaded() {
		// The empty text shows only when the list holds nothing after the reply.
		tv_empty.setVisibility(mQuanList.isEmpty() ? View.VISIBLE : View.GONE);
		// This ends the pull indicator on every outcome, or it would keep spinning.
		mPullRefreshListView.onRefreshComplete();
	}
}
