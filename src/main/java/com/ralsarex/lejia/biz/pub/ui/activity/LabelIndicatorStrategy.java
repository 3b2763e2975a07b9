/*
 * Builds a tab indicator view for a TabHost from a layout that must hold a TextView with id
 * tv_label, into which the label is written.
 */
package com.ralsarex.lejia.biz.pub.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsarex.lejia.biz.R;

public class LabelIndicatorStrategy {
    private final CharSequence mLabel;
    private Context mContext;
    /**
     * 0 means no layout was chosen; createIndicatorView then replaces it with tab_indicator_holo,
     * and that choice sticks for later calls.
     */
    private int mIndicatorLayout;

    public LabelIndicatorStrategy(Context context, CharSequence label){
        mContext = context;
        mLabel = label;
    }

    public LabelIndicatorStrategy(Context context, CharSequence label, int indicatorLayout){
        this(context, label);
        mIndicatorLayout = indicatorLayout;
    }

    public View createIndicatorView(TabHost tabHost){
        if(mIndicatorLayout==0){
            mIndicatorLayout = R.layout.tab_indicator_holo;
        }
        // Inflated against the tab widget to get layout parameters but not attached (attachToRoot
        // false), leaving the caller to add it.
        View tabIndicator = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mIndicatorLayout, tabHost.getTabWidget(), false);
        final TextView tv = (TextView)tabIndicator.findViewById(R.id.tv_label);
        tv.setText(mLabel);
        return tabIndicator;
    }
}
