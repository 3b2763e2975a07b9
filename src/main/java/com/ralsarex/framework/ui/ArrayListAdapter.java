package com.ralsarex.framework.ui;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base list adapter over an ArrayList. setList keeps the caller's list object itself, so later
 * changes to that list show after notifyDataSetChanged. Subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
		// Passing null empties the view, because getCount then returns 0.
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void remove(T item) {
		if (mList != null) {
			// Removes only the first element equal to item. For OrderBean that is the first order
			// with the same line item id.
			mList.remove(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}
}
