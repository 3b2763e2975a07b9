package com.ralsarex.lejia.biz.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsarex.lejia.biz.ui.widget.swipelistview.SwipeListView;

/**
 * Pull to refresh around a SwipeListView.
 */
public class PullToRefreshSwipeListView extends PullToRefreshListBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		return setUpListView(new SwipeListView(context, attrs));
	}
}
