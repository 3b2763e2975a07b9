/*
 * Hosts the post-login tabs in order YongquanFragment, OrderFragment, MyFragment and
 * SettingFragment, refreshes a tab's fragment each time it is selected, and exits only when Back
 * is pressed twice within two seconds.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ralsarex.framework.util.PubUtils;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.FragmentTabActivity;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentTabActivity {

	/**
	 * Time of the last Back press that showed the tip; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;

	public boolean isShowError = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTab("收券", R.layout.tab_indicator_yongquan, YongquanFragment.class,
				null);
		addTab("订单", R.layout.tab_indicator_order, OrderFragment.class, null);

		addTab("我的", R.layout.tab_indicator_my, MyFragment.class, null);
		addTab("设置", R.layout.tab_indicator_set, SettingFragment.class, null);

		// Runs the Umeng update check each time this activity is created.
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onTabChanged(Fragment current_fragment) {
		try {
			// Fragments that are not VehicleFragment throw on this cast and are ignored by the
			// empty catch.
			VehicleFragment fragment = (VehicleFragment) current_fragment;
			fragment.onRefresh();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowError = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN counts, so each press is handled once and not again on key-up.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Example: a press at 10000 ms shows the tip and stores 10000; a press at 11500
			// differs by 1500, which is not over 2000, so the activity finishes; a press at 12500
			// would show the tip again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				PubUtils.popTipOrWarn(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true keeps the default Back handling from closing the activity.
			return true;
		}// end if keycode

		return super.onKeyDown(keyCode, event);
	}
}
