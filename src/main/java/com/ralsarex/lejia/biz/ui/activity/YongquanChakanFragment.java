/*
 * Coupon wallet page: a pager of four period tabs, each page a ChakanLejiaquanFragment built from
 * its position, with a segmented tab strip bound to the pager. The inflated view is cached in
 * mView and returned again on later calls, and the title is set on both paths.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.ralsarex.lejia.biz.ui.widget.SegmentedRadioGroup;

@Deprecated
public class YongquanChakanFragment extends VehicleFragment {
	private View mView;
	private static final String[] CONTENT = new String[] { "本日", "本月", "三月内", "本年" };
	private ViewPager vp_content;
	private SegmentedRadioGroup srg_tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept like the scan fragment's view: the pages stay in the activity's fragment manager,
		// attached to this view's pager, so a new pager would show none of them.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
			// The title is set again on the reuse path, because the host activity's title is not
			// tied to this view.
			setTitle("优惠券卡包");
			return mView;
		}
		mView = inflater.inflate(R.layout.yongquan_chakan, container, false);

		setTitle("优惠券卡包");

		vp_content = getViewById(mView, R.id.pager);
		// The adapter uses the activity's fragment manager, not a child manager, so the pages
		// belong to the activity.
		QuanPagerAdapter quanPagerAdapter = new QuanPagerAdapter(
				getActivity().getSupportFragmentManager());
		vp_content.setAdapter(quanPagerAdapter);

		srg_tab = getViewById(mView, R.id.indicator);
		srg_tab.setViewPager(vp_content);
		// Selects the first tab on a fresh view; a reused view keeps the page it had.
		srg_tab.setCurrentItem(0);

		return mView;
	}

	@Override
	public void setTitle(String title) {
		// The cast assumes the host is a VehicleActivity; any other host throws
		// ClassCastException.
		VehicleActivity activity = (VehicleActivity) getActivity();
		activity.setTitle(title);
	}

	class QuanPagerAdapter extends FragmentPagerAdapter {
		public QuanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 match the CONTENT entries, so ChakanLejiaquanFragment.instance(0)
			// is the first period tab.
			return ChakanLejiaquanFragment.instance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the four labels; toUpperCase leaves these Chinese
			// labels as they are.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
