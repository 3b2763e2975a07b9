package com.ralsarex.lejia.biz.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh for a ListView: the header and footer loading views are the list's own first
 * and last rows (so the list counts one header row).
 */
abstract class PullToRefreshListBase<T extends ListView> extends PullToRefreshBase<T> {

	PullToRefreshListBase(Context context) {
		super(context);
	}

	PullToRefreshListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes this view's XML list attributes (divider, selector, ...) but not its id, background or padding. */
	protected T setUpListView(T list) {
		list.setId(android.R.id.list);
		list.setBackground(null);
		list.setPadding(0, 0, 0, 0);
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		return list;
	}

	@Override
	protected void addLoadingLayouts(View header, View footer) {
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		getRefreshableView().addHeaderView(header, null, false);
		getRefreshableView().addFooterView(footer, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int childCount = list.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void onFooterResized() {
		ListView list = getRefreshableView();
		list.setSelection(list.getCount() - 1);
	}
}
