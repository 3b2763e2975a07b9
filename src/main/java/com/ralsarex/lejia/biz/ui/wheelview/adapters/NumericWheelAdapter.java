package com.ralsarex.lejia.biz.ui.wheelview.adapters;

import android.content.Context;

/**
 * Wheel items for the numbers min..max, each formatted with format (e.g. "%2d"); label names
 * the unit shown beside the current item.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format,
			String label) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.label = label;
	}

	public int getItemsCount() {
		// Both ends are included: min 0 and max 59 give 60 items.
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		int value = minValue + index;
		// Index 0 is minValue. A null format gives plain decimal; otherwise String.format uses the
		// default locale.
		return format == null ? Integer.toString(value) : String.format(format, value);
	}

	public String getLabel() {
		return label;
	}
}
