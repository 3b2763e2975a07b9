package com.ralsarex.lejia.biz.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of segments, one per page of a ViewPager, titled by the adapter's page titles. Checking a
 * segment shows its page and swiping to a page checks its segment.
 */
public class SegmentedRadioGroup extends RadioGroup {

	private static final int COLOR_ON = Color.parseColor("#2ac380");

	private ViewPager mViewPager;

	public SegmentedRadioGroup(Context context) {
		this(context, null);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Builds the segments from the pager's adapter (set it first) and links both ways. */
	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(createSegment(adapter.getPageTitle(i), i),
					new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View v = findViewById(checkedId);
				if (v != null && mViewPager != null) {
					mViewPager.setCurrentItem((Integer) v.getTag());
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkSegment(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** Checks the segment at position and shows its page. */
	public void setCurrentItem(int position) {
		checkSegment(position);
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
	}

	private void checkSegment(int position) {
		if (position >= 0 && position < getChildCount()) {
			check(getChildAt(position).getId());
		}
	}

	private RadioButton createSegment(CharSequence title, int index) {
		RadioButton rb = new RadioButton(getContext());
		rb.setId(View.generateViewId());
		rb.setTag(index);
		rb.setText(title);
		rb.setGravity(Gravity.CENTER);
		rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		rb.setPadding(0, pad, 0, pad);
		rb.setTextColor(new ColorStateList(
				new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { Color.WHITE, COLOR_ON }));
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(COLOR_ON));
		GradientDrawable off = new GradientDrawable();
		off.setColor(Color.WHITE);
		off.setStroke(1, COLOR_ON);
		bg.addState(new int[] {}, off);
		rb.setBackground(bg);
		return rb;
	}
}
