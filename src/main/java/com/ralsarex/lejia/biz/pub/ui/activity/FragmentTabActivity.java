package com.ralsarex.lejia.biz.pub.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.ui.util.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom tab screen. Each tab names a fragment class: LabelIndicatorStrategy builds its indicator
 * in the TabHost's TabWidget, and FragmentUtil shows one fragment at a time in fl_wrapper. The
 * first tab added shows at once; later switches also call onTabChanged with the fragment shown.
 * <p>
 * Tabs are not added with TabHost.addTab: the TabHost only holds the indicator row, and selection
 * is kept here (TabWidget.setCurrentTab marks the selected indicator). This also behaves the same
 * under Robolectric, whose TabHost shadow puts added tabs outside the TabWidget.
 */
public class FragmentTabActivity extends BaseActivity {

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private FragmentUtil mFragmentUtil;
	private final ArrayList<Class<?>> mTabClasses = new ArrayList<Class<?>>();
	private int mCurrentTab = -1;
	/** Attached fragments by class name, to hand the shown one to onTabChanged. */
	private final HashMap<String, Fragment> mFragments = new HashMap<String, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FragmentUtil creates every fragment anew by class, so saved fragments are not restored;
		// they would lie under the new ones.
		super.onCreate(null);
		setContentView(R.layout.fragment_tab_activity);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// This must run before getTabWidget. It needs android:id/tabs and android:id/tabcontent in
		// the layout, or it throws.
		mTabHost.setup();
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setStripEnabled(false);
		mFragmentUtil = new FragmentUtil(this);
	}

	/**
	 * Adds a tab whose indicator is indicatorLayout (it must hold tv_label) showing label.
	 * args is not used: FragmentUtil builds the fragment with its no-argument constructor and
	 * adds it itself, so there is no point where arguments could still be set.
	 */
	public void addTab(String label, int indicatorLayout, Class<?> fragmentClass, Bundle args) {
		// The index is taken before the add, so the click of tab n always selects mTabClasses
		// entry n.
		final int index = mTabClasses.size();
		mTabClasses.add(fragmentClass);
		View indicator = new LabelIndicatorStrategy(this, label, indicatorLayout)
				.createIndicatorView(mTabHost);
		mTabWidget.addView(indicator);
		// Replaces the TabWidget's own click handling, which would go to TabHost.setCurrentTab.
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index, true);
			}
		});
		// The first tab shows without onTabChanged, so onTabChanged only reports switches made by
		// the user.
		if (index == 0) {
			selectTab(0, false);
		}
	}

	private void selectTab(int index, boolean notify) {
		// Clicking the tab already shown does nothing and calls no onTabChanged.
		if (index == mCurrentTab) {
			return;
		}
		mCurrentTab = index;
		mTabWidget.setCurrentTab(index);
		Class<?> clazz = mTabClasses.get(index);
		mFragmentUtil.show(clazz);
		if (notify) {
			// This is null when no fragment with that class name has been attached to this
			// activity.
			onTabChanged(mFragments.get(clazz.getName()));
		}
	}

	/**
	 * Called after the user switches tabs, with the fragment now shown. Does nothing by default.
	 */
	public void onTabChanged(Fragment current_fragment) {
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The key is the class name, so a later fragment of the same class replaces the entry.
		mFragments.put(fragment.getClass().getName(), fragment);
	}
}
