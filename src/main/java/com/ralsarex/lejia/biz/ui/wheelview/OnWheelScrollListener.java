package com.ralsarex.lejia.biz.ui.wheelview;

/**
 * Told when the user starts and stops turning a wheel.
 */
public interface OnWheelScrollListener {
	/**
	 * Called on touch down even if the wheel then does not move; the finished call comes on up or
	 * cancel.
	 */
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
