package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;

/**
 * 收券: first tab of MainActivity, with entries to scan a coupon, type its number or see the used
 * coupons.
 */
public class YongquanFragment extends VehicleFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yongquan_main, container, false);
		super.init(view);
		setTitle("收券");

		getViewById(view, R.id.tv_yongquan_scan).setOnClickListener(this);
		getViewById(view, R.id.tv_yongquan_input).setOnClickListener(this);
		getViewById(view, R.id.tv_yongquan_used).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yongquan_scan:
			// ScanAndInputActivity2 keeps the scanner for any tag other than "2".
			launch(ScanAndInputActivity2.class, "1");
			break;
		case R.id.tv_yongquan_input:
			// "2" opens the input panel over the scanner.
			launch(ScanAndInputActivity2.class, "2");
			break;
		case R.id.tv_yongquan_used:
			// Opens without a tag.
			launch(ChakanLejiaquanActivity.class);
			break;
		default:
			break;
		}
		// Called after the switch, for every click, including ids the switch does not handle.
		super.onClick(v);
	}
}
