package com.ralsarex.lejia.biz.ui.wheelview;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Both values are item indexes, not adapter numbers, and they always differ.
	 */
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
