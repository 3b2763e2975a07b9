/*
 * Backs a grid of remark-picture thumbnails. setDatas swaps in a URL list and redraws. getView
 * reuses or builds a square, centre-cropped ImageView sized from OrderUtil's width in dp, then
 * lets the shared ImageLoader fill it from the URL.
 */
package com.ralsarex.lejia.biz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.ui.util.OrderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of an order's remark pictures for a GridView, one 60dp square per URL.
 */
public class RemarkPicAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas = new ArrayList<String>();
	/**
	 * The same placeholder covers loading, an empty URL and a failed load; images are kept in both
	 * the memory and disk caches.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wb_default_photo)
			.showImageForEmptyUri(R.drawable.wb_default_photo)
			.showImageOnFail(R.drawable.wb_default_photo)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public RemarkPicAdapter(Context context) {
		mContext = context;
	}

	/** Replaces the picture URLs; null means none. */
	public void setDatas(List<String> datas) {
		// The caller's list is kept as given, not copied, so later changes to it appear after the
		// next notify.
		mDatas = datas == null ? new ArrayList<String>() : datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		// The size is worked out only for new views; a recycled view already has its layout
		// params.
		if (iv == null) {
			int size = OrderUtil.dip2px(mContext, OrderUtil.REMARK_PIC_WIDTH);
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// A recycled view also gets this call, so its old picture is replaced by the one for this
		// position.
		ImageLoader.getInstance().displayImage(mDatas.get(position), iv, mOptions);
		return iv;
	}
}
