package com.ralsarex.lejia.biz.ui.widget.swipelistview;

/**
 * Callbacks of a {@link SwipeListView}; override the ones needed.
 */
public class BaseSwipeListViewListener {

	/** A tap on the front view of the row at position (as the ListView counts, headers included). */
	public void onClickFrontView(int position) {
	}
}
