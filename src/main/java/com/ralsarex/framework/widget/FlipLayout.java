package com.ralsarex.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout with two faces, its first two children. The first face shows at start;
 * switchView() swaps them.
 */
public class FlipLayout extends FrameLayout {
	/** 0 while the first child shows, 1 while the second one does. */
	private int mShowing = 0;

	public FlipLayout(Context context) {
		super(context);
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so the first face is applied here. A layout built
		// in code without inflation keeps both children visible until switchView is called.
		showFace(mShowing);
	}

	/** Shows the face that is not showing now and hides the other one. */
	public void switchView() {
		// Toggles between 0 and 1.
		mShowing = 1 - mShowing;
		showFace(mShowing);
	}

	private void showFace(int face) {
		// Only the first two children take part. A third child keeps its own visibility.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			getChildAt(i).setVisibility(i == face ? View.VISIBLE : View.GONE);
		}
	}
}
