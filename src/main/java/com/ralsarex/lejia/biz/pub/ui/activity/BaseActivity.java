package com.ralsarex.lejia.biz.pub.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base activity with the same launch and toast helpers as BaseFragment.
 */
public class BaseActivity extends FragmentActivity {

	public void launch(Class<? extends Activity> aClass) {
		startActivity(new Intent(this, aClass));
	}

	/**
	 * The tag travels under the extra key "tag" for the target activity to read.
	 */
	public void launch(Class<? extends Activity> aClass, String tag) {
		Intent intent = new Intent(this, aClass);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	/**
	 * The tag is put into the caller's own intent object, which is changed in place.
	 */
	public void launch(Intent intent, String tag) {
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	public void launch(Intent intent) {
		startActivity(intent);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Like BaseFragment, the resource version shows a long toast.
	 */
	public void showToast(int resid) {
		// getString throws Resources.NotFoundException when resid is not a string resource.
		Toast.makeText(this, getResources().getString(resid), Toast.LENGTH_LONG).show();
	}
}
