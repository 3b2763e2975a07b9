package com.ralsarex.lejia.biz.pub.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.ui.util.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom tab screen. Each tab names a fragment class; the TabHost only draws the indicators and
 * FragmentUtil shows one fragment at a time in fl_wrapper. The first tab added shows at once;
 * later switches also call onTabChanged with the fragment now shown.
 */
public class FragmentTabActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private FragmentUtil mFragmentUtil;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/** Attached fragments by class name, to hand the shown one to onTabChanged. */
	private final HashMap<String, Fragment> mFragments = new HashMap<String, Fragment>();

	private static class TabInfo {
		final String tag;
		final Class<?> clazz;

		TabInfo(String tag, Class<?> clazz) {
			this.tag = tag;
			this.clazz = clazz;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FragmentUtil creates every fragment anew by class, so saved fragments are not restored;
		// they would lie under the new ones.
		super.onCreate(null);
		setContentView(R.layout.fragment_tab_activity);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mFragmentUtil = new FragmentUtil(this);
	}

	/**
	 * Adds a tab whose indicator is indicatorLayout (it must hold tv_label) showing label.
	 * args is not used: FragmentUtil builds the fragment with its no-argument constructor and
	 * adds it itself, so there is no point where arguments could still be set.
	 */
	public void addTab(String label, int indicatorLayout, Class<?> fragmentClass, Bundle args) {
		TabInfo info = new TabInfo(label, fragmentClass);
		mTabs.add(info);
		View indicator = new LabelIndicatorStrategy(this, label, indicatorLayout)
				.createIndicatorView(mTabHost);
		TabHost.TabSpec spec = mTabHost.newTabSpec(label).setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						// Tab content is empty; fragments live in fl_wrapper.
						return new View(FragmentTabActivity.this);
					}
				});
		mTabHost.addTab(spec);
		if (mTabs.size() == 1) {
			// TabHost selects the first tab as it is added; show it now and listen from here on,
			// so only later switches reach onTabChanged.
			mFragmentUtil.show(fragmentClass);
			mTabHost.setOnTabChangedListener(this);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		for (TabInfo info : mTabs) {
			if (info.tag.equals(tabId)) {
				mFragmentUtil.show(info.clazz);
				onTabChanged(mFragments.get(info.clazz.getName()));
				return;
			}
		}
	}

	/**
	 * Called after a tab switch with the fragment now shown. Does nothing by default.
	 */
	public void onTabChanged(Fragment current_fragment) {
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		mFragments.put(fragment.getClass().getName(), fragment);
	}
}
