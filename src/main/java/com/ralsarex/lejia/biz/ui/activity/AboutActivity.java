/*
 * Shows the app's icon, label and installed version name, all read from the package manager when
 * the screen is created.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

/**
 * 关于: the app's name and installed version.
 */
public class AboutActivity extends VehicleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		super.initTop();
		setTitle("关于");

		ApplicationInfo appInfo = getApplicationInfo();
		// An icon id of 0 means the application declares no icon, so the layout's own picture is
		// kept.
		if (appInfo.icon != 0) {
			((ImageView) findViewById(R.id.iv_about_icon)).setImageResource(appInfo.icon);
		}
		((TextView) findViewById(R.id.tv_about_name)).setText(appInfo.loadLabel(getPackageManager()));

		// Stays empty if the package lookup fails, so the version line then shows only its prefix.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_about_version)).setText("版本：" + versionName);
	}
}
