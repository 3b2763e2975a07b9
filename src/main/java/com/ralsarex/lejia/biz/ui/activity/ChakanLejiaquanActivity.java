package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

/**
 * 已收券: hosts YongquanChakanFragment, the pager of used coupons by period.
 */
public class ChakanLejiaquanActivity extends VehicleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chakan_lejiaquan);
		// The title bar must be ready before the fragment builds its view, since the fragment
		// sets its title through this activity.
		super.initTop();
		setTitle("优惠券卡包");

		// After a restore the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			// commit runs after onCreate returns, so the fragment builds its view once the title
			// bar exists.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_chakan_content, new YongquanChakanFragment()).commit();
		}
	}
}
