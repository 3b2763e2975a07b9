package com.ralsarex.lejia.biz.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A small red round badge showing a count, e.g. the number of orders waiting in a tab.
 */
public class TipRedView {

	private TextView mView;

	public TipRedView(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		mView = new TextView(context);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		// Text size is in sp.
		mView.setTextSize(10);
		mView.setGravity(Gravity.CENTER);
		// The badge is at least 16dp in both directions.
		int size = (int) (16 * density);
		mView.setMinWidth(size);
		mView.setMinHeight(size);
		int pad = (int) (4 * density);
		mView.setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// The radius is half the minimum size: a circle for short text, a pill when the text makes
		// it wider.
		bg.setCornerRadius(size / 2f);
		mView.setBackground(bg);
	}

	/** The badge view to add to a container. */
	public View getView() {
		return mView;
	}
}
