/*
 * Switches fragments inside fl_wrapper by hiding the current one and showing the requested one.
 * Instances are cached by simple class name, up to five. A class is instantiated and added the
 * first time it is shown, and again after its cache entry has been evicted.
 */
package com.ralsarex.lejia.biz.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;

import com.ralsarex.framework.log.L;
import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleFragment;

public class FragmentUtil {
	private String mCurrentFragment = null;
	private FragmentActivity mActivity;
	/**
	 * Keyed by simple name, so two classes with the same simple name share one entry.
	 */
	private LruCache<String, Fragment> mCachedFragments = new LruCache<String, Fragment>(5);

	public FragmentUtil(FragmentActivity context) {
		mActivity = context;
	}

	public void show(Class<?> clazz) {
		FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();

		// 找缓存
		if (mCachedFragments.get(clazz.getSimpleName()) == null) {
			try {
				// Uses the public no-argument constructor; the class must be a Fragment or the
				// cast throws.
				Fragment fragment = (Fragment) clazz.newInstance();
				mCachedFragments.put(clazz.getSimpleName(), fragment);
				fragmentTransaction.add(R.id.fl_wrapper, fragment);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (mCurrentFragment != null) {
			Fragment previous = mCachedFragments.get(mCurrentFragment);
			fragmentTransaction.hide(previous);
			if(previous instanceof VehicleFragment){
				VehicleFragment vf = (VehicleFragment) previous;
				// Logs the previous fragment's lifecycle flags at error level on every switch.
				L.e(vf.getClass().getName()+
						" previous.isAdded():"+vf.isAdded()+
						" previous.isDetached():"+vf.isDetached()+
						" previous.isInLayout():"+vf.isInLayout()+
						" previous.isResumed():"+vf.isResumed()+
						" previous.isVisible():"+vf.isVisible());
			}
		}

		fragmentTransaction.show(mCachedFragments.get(clazz.getSimpleName()));
		// 防止Activity走到后台以后执行commit时崩溃
		fragmentTransaction.commitAllowingStateLoss();
		// Runs the transaction at once, so the new fragment is shown before show returns.
		mActivity.getSupportFragmentManager().executePendingTransactions();
		mCurrentFragment = clazz.getSimpleName();
	}
}
