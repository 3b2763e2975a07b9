package com.ralsarex.lejia.biz.ui.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ralsarex.lejia.biz.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows can be swiped sideways. Each row holds a back view and, on top of it, a
 * front view with id R.id.front; swiping slides the front to uncover the back. A tap on a front
 * is reported to the listener.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private static final long ANIMATION_TIME = 200;

	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft;
	private BaseSwipeListViewListener listener;
	private final Set<View> openedFronts = new HashSet<View>();

	private final int touchSlop;
	private float downX, downY;
	private View downFront;
	private int downPosition = INVALID_POSITION;
	private float downTranslation;
	private boolean swiping;

	private final OnClickListener frontClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (openedFronts.contains(v)) {
				closeFront(v);
			} else if (listener != null && downPosition != INVALID_POSITION) {
				listener.onClickFrontView(downPosition);
			}
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** How much of the row width stays covered by the front when it is opened. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** One of the SWIPE_MODE_ constants. */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Slides every opened row back. */
	public void closeOpenedItems() {
		for (View front : new ArrayList<View>(openedFronts)) {
			closeFront(front);
		}
	}

	private void closeFront(View front) {
		openedFronts.remove(front);
		front.animate().translationX(0).setDuration(ANIMATION_TIME);
	}

	private void openFront(View front, float translation) {
		openedFronts.add(front);
		front.animate().translationX(translation).setDuration(ANIMATION_TIME);
	}

	private float openDistance(View front) {
		return Math.max(0, front.getWidth() - offsetLeft);
	}

	private boolean canSwipe(float dx) {
		switch (swipeMode) {
		case SWIPE_MODE_BOTH:
			return true;
		case SWIPE_MODE_LEFT:
			return dx < 0 || downTranslation < 0;
		case SWIPE_MODE_RIGHT:
			return dx > 0 || downTranslation > 0;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			downFront = null;
			downPosition = pointToPosition((int) downX, (int) downY);
			if (downPosition != INVALID_POSITION) {
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				View front = row == null ? null : row.findViewById(R.id.front);
				if (front != null) {
					downFront = front;
					downTranslation = front.getTranslationX();
					front.setClickable(true);
					front.setOnClickListener(frontClickListener);
				}
			}
			// A touch on another row closes the opened ones.
			for (View front : new ArrayList<View>(openedFronts)) {
				if (front != downFront) {
					closeFront(front);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (downFront != null && !swiping) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(dx)) {
					swiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swiping && downFront != null) {
			float distance = openDistance(downFront);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float t = downTranslation + ev.getX() - downX;
				float min = swipeMode == SWIPE_MODE_RIGHT ? 0 : -distance;
				float max = swipeMode == SWIPE_MODE_LEFT ? 0 : distance;
				downFront.setTranslationX(Math.max(min, Math.min(max, t)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float now = downFront.getTranslationX();
				if (Math.abs(now) > distance / 2) {
					openFront(downFront, now < 0 ? -distance : distance);
				} else {
					closeFront(downFront);
				}
				swiping = false;
				break;
			default:
				break;
			}
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !openedFronts.isEmpty()
				&& Math.abs(ev.getY() - downY) > touchSlop) {
			// The list scrolls, so rows may be reused: close them first.
			closeOpenedItems();
		}
		return super.onTouchEvent(ev);
	}
}
