package com.ralsarex.lejia.biz.ui.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrolling view. Dragging down while it is at its top asks for a refresh; dragging up
 * while it is at its end asks for more, as the mode allows. The caller ends the refreshing state
 * with {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The texts of the header and footer. */
	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final float FRICTION = 2f;

	private Mode mMode = Mode.PULL_FROM_START;
	private T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final int mTouchSlop;
	private final int mThreshold;
	private float mInitX, mInitY;
	/** The layout being pulled, or null. */
	private LoadingLayout mPulling;
	private boolean mRefreshing;

	private final ILoadingLayout mProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeader.setSubText(label);
			mFooter.setSubText(label);
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		addLoadingLayouts(mHeader, mFooter);
	}

	/** Creates the wrapped view; attrs are this view's XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Adds the header and footer loading views (wrap_content; they size themselves). */
	protected abstract void addLoadingLayouts(View header, View footer);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Called after the footer grew, so the wrapped view can keep it in sight. */
	protected void onFooterResized() {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mProxy;
	}

	/** Ends the refreshing state and hides the header and footer. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mHeader.reset();
		mFooter.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitX = ev.getX();
			mInitY = ev.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(ev);
			break;
		default:
			break;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the wrapped view did not take the touch, e.g. when it is empty.
			mInitX = ev.getX();
			mInitY = ev.getY();
			mPulling = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				startPullIfNeeded(ev);
			}
			if (mPulling != null) {
				float dy = ev.getY() - mInitY;
				int height = (int) Math.max(0, (mPulling == mHeader ? dy : -dy) / FRICTION);
				mPulling.setLoadingHeight(height);
				mPulling.setReady(height >= mThreshold);
				if (mPulling == mFooter) {
					onFooterResized();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null) {
				if (mPulling.getLoadingHeight() >= mThreshold) {
					startRefreshing(mPulling == mHeader);
				} else {
					mPulling.reset();
					mPulling = null;
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void startPullIfNeeded(MotionEvent ev) {
		float dy = ev.getY() - mInitY;
		float dx = ev.getX() - mInitX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
			mPulling = mHeader;
			mInitY = ev.getY();
		} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
			mPulling = mFooter;
			mInitY = ev.getY();
		}
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		LoadingLayout layout = fromStart ? mHeader : mFooter;
		layout.setLoadingHeight(mThreshold);
		layout.setRefreshing();
		if (!fromStart) {
			onFooterResized();
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * A header or footer: a spinner and a text with an optional second line, in an inner row
	 * whose height is the pulled distance (a list measures a zero-height row as unbounded).
	 */
	private static class LoadingLayout extends LinearLayout {
		private final boolean isHeader;
		private final LinearLayout content;
		private final ProgressBar progress;
		private final TextView text;
		private final TextView subText;
		private int loadingHeight;

		LoadingLayout(Context context, boolean isHeader) {
			super(context);
			this.isHeader = isHeader;
			setOrientation(VERTICAL);
			content = new LinearLayout(context);
			content.setOrientation(HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			float density = getResources().getDisplayMetrics().density;
			progress = new ProgressBar(context);
			int size = (int) (24 * density);
			LayoutParams plp = new LayoutParams(size, size);
			plp.rightMargin = (int) (8 * density);
			content.addView(progress, plp);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			text = new TextView(context);
			text.setTextColor(Color.parseColor("#666666"));
			text.setTextSize(14);
			subText = new TextView(context);
			subText.setTextColor(Color.parseColor("#999999"));
			subText.setTextSize(12);
			subText.setVisibility(GONE);
			texts.addView(text);
			texts.addView(subText);
			content.addView(texts);
			reset();
		}

		void setLoadingHeight(int height) {
			loadingHeight = height;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			lp.height = height;
			content.setLayoutParams(lp);
		}

		int getLoadingHeight() {
			return loadingHeight;
		}

		void setReady(boolean ready) {
			if (isHeader) {
				text.setText(ready ? "松开刷新" : "下拉刷新");
			} else {
				text.setText(ready ? "松开加载更多" : "上拉加载更多");
			}
		}

		void setRefreshing() {
			progress.setVisibility(VISIBLE);
			text.setText("正在加载...");
		}

		void reset() {
			progress.setVisibility(GONE);
			setReady(false);
			setLoadingHeight(0);
		}

		void setSubText(CharSequence label) {
			subText.setText(label);
			subText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}
	}
}
