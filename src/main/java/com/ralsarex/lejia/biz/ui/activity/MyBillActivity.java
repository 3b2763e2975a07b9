/*
 * Hosts three bill pages, for the day, the week and the month, in a ViewPager. Each page is a
 * MyBillFragment created for its index. A SegmentedRadioGroup is bound to the pager as its tab
 * indicator and starts on the first tab.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;
import com.ralsarex.lejia.biz.ui.widget.SegmentedRadioGroup;

public class MyBillActivity extends VehicleActivity {

	private ViewPager vp_content; // 全部订单内容

	private SegmentedRadioGroup srg_tab;
	/**
	 * The order of the titles matches the fragment positions 0 to 2, and the array length sets the
	 * page count.
	 */
	private static final String[] CONTENT = new String[] { "本日", "本周", "本月" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill);
		super.initTop();
		setTitle("账单");

		vp_content = (ViewPager) findViewById(R.id.pager);
		BillPagerAdapter billPagerAdapter = new BillPagerAdapter(getSupportFragmentManager());
		vp_content.setAdapter(billPagerAdapter);

		srg_tab = (SegmentedRadioGroup) findViewById(R.id.indicator);

		srg_tab.setViewPager(vp_content);

		srg_tab.setCurrentItem(0);

	}

	class BillPagerAdapter extends FragmentPagerAdapter {

		public BillPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return MyBillFragment.instance(position);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the three titles.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

	}
}
