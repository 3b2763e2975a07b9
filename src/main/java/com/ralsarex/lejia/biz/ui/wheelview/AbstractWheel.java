/*
 * Draws a vertical number picker for a NumericWheelAdapter and turns drags into index changes.
 * Touch moves add to a pixel offset; each time it passes half an item height, the index steps by
 * one through setCurrentItem, which tells the changing listeners. Scrolling listeners hear only
 * when a touch starts and ends. onDraw paints a tinted band across the middle and the items around
 * currentItem, shifted by the offset. The wheel asks for five item heights.
 */
package com.ralsarex.lejia.biz.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsarex.lejia.biz.ui.wheelview.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. Dragging it by one item height moves the current item by one;
 * the current item sits in the middle, highlighted, with the adapter's label beside it.
 */
public class AbstractWheel extends View {

	/**
	 * The number of rows shown at once; onMeasure uses it to ask for a height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	/** Pixel offset of the items while dragging, in (-itemHeight/2, itemHeight/2). */
	private float offset;
	/**
	 * The Y of the previous touch event; each move adds the difference to offset.
	 */
	private float lastY;
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public AbstractWheel(Context context) {
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Items are 36dp tall; for example, at density 2 this is 72 px.
		itemHeight = (int) (36 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * density);
		bandPaint.setColor(Color.parseColor("#1A2AC380"));
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at index 0 without telling the changing listeners.
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept within the items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no adapter or no items, the call is ignored.
		if (count == 0) {
			return;
		}
		// The index is clamped; for example, with 10 items, 12 becomes 9 and -3 becomes 0.
		// Listeners hear only a real change, but the view is redrawn either way.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		// Without an adapter the count is 0, so drawing items, touch handling and setCurrentItem
		// all do nothing.
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, at density 2 this is 72 * 5 = 360 px plus padding; resolveSize then fits it
		// to the parent's spec.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		// The width is six times the text size, which is 108dp at 18dp text.
		int width = resolveSize((int) (textPaint.getTextSize() * 6), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// The band is drawn even when there are no items.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Because ascent is negative, this offset centres the text glyphs vertically on each row's
		// y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// Here half is 3, so rows -3..3 are drawn: one more than the visible rows on each side, so
		// items sliding in with the offset are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			// For example, with i = 1, itemHeight 72 and offset -20, the row sits 52 px below the
			// centre.
			float y = centerY + i * itemHeight + offset;
			boolean current = i == 0;
			textPaint.setColor(current ? Color.parseColor("#2ac380") : Color.parseColor("#999999"));
			textPaint.setFakeBoldText(current);
			String text = adapter.getItemText(index);
			canvas.drawText(text, centerX, y + baseline, textPaint);
			if (current && adapter.getLabel() != null) {
				String label = adapter.getLabel().trim();
				// The text is drawn centred, so the label's centre is placed at the right edge of
				// the number, plus a gap of 0.8 text sizes, plus half the label's width.
				float x = centerX + textPaint.measureText(text) / 2f + textPaint.getTextSize() * 0.8f
						+ textPaint.measureText(label) / 2f;
				canvas.drawText(label, x, y + baseline, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Returning false refuses the gesture, so the later events of that touch do not come
			// here.
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// This stops a scrolling parent from taking over a vertical drag meant for the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle, dragging up later ones.
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				// For example, with itemHeight 72 and offset +100 at item 3, one pass leaves the
				// offset at 28 on item 2.
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At either end the loops stop stepping, so the offset is held to half an item past
			// the first or last row.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps straight to the current item; there is no fling or
			// settling animation.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		default:
			break;
		}
		// Every event is consumed while the wheel is enabled and has items.
		return true;
	}
}
