/*
 * Hosts two screens in fl_wrapper, scan-and-input at index 0 and the coupon wallet at index 1. A
 * "3" tag in the launching intent opens the wallet. The top-right button switches to the other
 * screen and swaps its own icon.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

@Deprecated
public class YongquanSecondActivity extends VehicleActivity {

	/**
	 * Both fragments are created once per activity, so every switch shows the same instance again
	 * instead of a new one.
	 */
	private Fragment[] CONTENTS = { new ScanAndInputFragment(), new YongquanChakanFragment(), };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yongquan_second);
		super.initTop();

		String tag = getIntent().getStringExtra("tag");
		if ("3".equals(tag)) {
			setCurrentFragment(1);
		} else {
			setCurrentFragment(0);
		}

	}

	private void setCurrentFragment(int tab_id) {
		if (tab_id == 0) {
			setTopRightView(R.drawable.top_right_kabao, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentFragment(1);
				}
			});
		} else {
			setTopRightView(R.drawable.top_right_scan, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentFragment(0);
				}
			});
		}
		// Each switch replaces whatever fl_wrapper holds and only that fragment stays attached.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_wrapper, CONTENTS[tab_id]).commit();
	}

}
