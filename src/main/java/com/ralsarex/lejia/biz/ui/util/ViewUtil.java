/*
 * Shows or hides the soft keyboard for a view through the system input method service.
 */
package com.ralsarex.lejia.biz.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 视图工具
 */
public class ViewUtil {

	/** Shows the soft keyboard for view (focusing it), or hides it. */
	public static void setKeyboardVisible(View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Without the service, nothing is done.
		if (imm == null) {
			return;
		}
		if (visible) {
			// Focus is requested first because showSoftInput targets the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes by the window token, so the view does not need focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
