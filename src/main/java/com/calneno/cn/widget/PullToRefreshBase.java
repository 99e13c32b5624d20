/*
 * Wraps a scrollable child with a header placed above it, revealed by scrolling this FrameLayout
 * to a negative scrollY. The child keeps each gesture until checkStartDrag sees a downward, mostly
 * vertical move past touch slop while isReadyForPullDown is true and no refresh is running.
 * onTouchEvent then feeds halved finger movement to pullHeaderBy, which moves the content and
 * switches the header between pull and release states. On release a Scroller, stepped in
 * computeScroll, either opens the full header and calls the listener, or returns to 0.
 * HeaderLayout holds the state and also serves RTPullListView.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新的基类：头部（提示文字 + 最后更新时间 + 进度圈）放在可刷新View的上方，
 * 可刷新View到顶后继续下拉把头部拉出来，拉过头部高度后松手进入刷新状态并回调
 * OnRefreshListener.onPullDownToRefresh，刷新结束后调用 onPullDownRefreshComplete 收起头部。
 *
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/** 拉动阻尼：手指移动距离与头部移动距离之比 */
	private static final float FRICTION = 2.0f;
	/**
	 * Milliseconds for every smoothScrollTo animation.
	 */
	private static final int SCROLL_DURATION = 250;

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后开始刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载（本控件只支持下拉，不会回调） */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header's state is the only record of whether a refresh is running.
	 */
	private HeaderLayout mHeaderLayout;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	/**
	 * Animates scrollY; computeScroll advances it frame by frame.
	 */
	private Scroller mScroller;
	/**
	 * Minimum downward travel in pixels before a move counts as a pull.
	 */
	private int mTouchSlop;
	/**
	 * Once dragging, mLastMotionY holds the y of the last processed move, so each move adds only
	 * its own delta.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * True from the move that starts a pull until up or cancel; while true, this layout rather
	 * than the child receives the gesture.
	 */
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLayout(context);
		// Both children go in through super.addView and skip the redirecting addView override
		// below.
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Called from this constructor, so a subclass implementation runs before the subclass's
		// own field initialisers.
		T view = createRefreshableView(context, attrs);
		super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRefreshableView = view;
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新View是否已滚到顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 设置头部的最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public boolean isPullRefreshing() {
		// Only REFRESHING counts; LOADING does not.
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** 下拉刷新完成，收起头部 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running, so a second call has no effect.
		if (isPullRefreshing()) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	/** 布局文件里写在本控件内的子View放进可刷新View里 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children declared inside this widget in layout XML are added after the constructor has
		// set mRefreshableView, so they go into the refreshable view.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int headerHeight = mHeaderLayout.getMeasuredHeight();
		// 头部放在可见区域上方，下拉（scrollY < 0）时露出来
		mHeaderLayout.layout(0, -headerHeight, width, 0);
		// The child fills this layout exactly, and the header sits wholly above it, out of view
		// until scrollY goes negative.
		mRefreshableView.layout(0, 0, width, bottom - top);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// Every gesture starts without dragging. The down itself is never intercepted, so the
			// child sees it.
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this returns true, later events of the gesture go to onTouchEvent and the child
		// receives a cancel.
		return mIsBeingDragged;
	}

	private void checkStartDrag(MotionEvent ev) {
		// dy is signed, so only downward moves can start a pull; dx is absolute.
		float dy = ev.getY() - mLastMotionY;
		float dx = Math.abs(ev.getX() - mLastMotionX);
		// Example: with a slop of 16 and the child at its top, a move of dy 20 and dx 5 starts a
		// pull, while dy 20 and dx 25 does not.
		if (!isPullRefreshing() && dy > mTouchSlop && dy > dx && isReadyForPullDown()) {
			mIsBeingDragged = true;
			// Resetting the reference to the current y makes the header start moving from zero
			// instead of jumping by the slop distance.
			mLastMotionY = ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// Claims the down when no child took it, so later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
			} else {
				float dy = ev.getY() - mLastMotionY;
				mLastMotionY = ev.getY();
				// FRICTION halves the movement: a 40 px finger move scrolls the content 20 px.
				pullHeaderBy(dy / FRICTION);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Whether the pull passed the header's height is decided by the state that
				// pullHeaderBy set last.
				if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					startRefreshing();
				} else {
					mHeaderLayout.setState(ILoadingLayout.State.RESET);
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	private void pullHeaderBy(float delta) {
		// Clamped at 0, so pushing back up stops with the content in place. Example: scrollY -30
		// and delta 20 gives -50; scrollY -10 and delta -25 gives 0.
		int newScrollY = Math.min(0, getScrollY() - (int) delta);
		scrollTo(0, newScrollY);
		int headerHeight = mHeaderLayout.getContentSize();
		if (headerHeight > 0) {
			// Passes the revealed share of the header, for example 30 of 60 px is 0.5. A zero
			// height skips this block, so nothing divides by zero.
			mHeaderLayout.onPull(-newScrollY / (float) headerHeight);
			// Exactly the full height already counts as release-to-refresh.
			mHeaderLayout.setState(-newScrollY >= headerHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH);
		}
	}

	private void startRefreshing() {
		// The state is set before the listener runs, so isPullRefreshing is already true inside
		// the callback.
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		// The negative target keeps the whole header in view while refreshing.
		smoothScrollTo(-mHeaderLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void smoothScrollTo(int y) {
		// Stops any running animation first so that its end position cannot overwrite the new
		// target.
		mScroller.forceFinished(true);
		// The distance is measured from the current scrollY, so the same call works from any pull
		// depth.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns false once the animation ends, which stops the chain of postInvalidate calls.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 下拉刷新的头部：箭头、提示文字、最后更新时间，刷新时换成进度圈。
	 * RTPullListView 也用它做列表头。
	 */
	static class HeaderLayout extends LinearLayout implements ILoadingLayout {

		/**
		 * Starts at NONE rather than RESET, so the equality check does not skip the constructor's
		 * setState(RESET).
		 */
		private State mState = State.NONE;
		private TextView mArrow;
		private ProgressBar mProgressBar;
		private TextView mHintText;
		private TextView mTimeText;

		HeaderLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			// Equal top and bottom padding; RTPullListView later rewrites the top padding to hide
			// or reveal the header.
			int pad = dp(10);
			setPadding(0, pad, 0, pad);

			// The arrow and the progress circle share one fixed 32 dp cell, so swapping between
			// them does not shift the text.
			FrameLayout indicator = new FrameLayout(context);
			mArrow = new TextView(context);
			mArrow.setText("↓");
			mArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			mArrow.setTextColor(0xFF666666);
			indicator.addView(mArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			indicator.addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(dp(32), dp(32));
			indicatorParams.rightMargin = dp(12);
			addView(indicator, indicatorParams);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mHintText = new TextView(context);
			mHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mHintText.setTextColor(0xFF333333);
			texts.addView(mHintText);
			mTimeText = new TextView(context);
			mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTimeText.setTextColor(0xFF888888);
			// Hidden until a last-updated label is set.
			mTimeText.setVisibility(View.GONE);
			texts.addView(mTimeText);
			addView(texts);
			setState(State.RESET);
		}

		private int dp(int value) {
			// Rounds to the nearest pixel: at density 1.5, dp(5) is 7.5 plus 0.5, truncated to 8.
			return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
		}

		void setLastUpdatedLabel(CharSequence label) {
			// An empty or null label hides the line, although the text is still set.
			mTimeText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
			mTimeText.setText("最后更新：" + label);
		}

		@Override
		public int getContentSize() {
			// Before the first layout the header has no measured height, so it measures itself
			// without constraints; RTPullListView's init relies on this.
			int height = getMeasuredHeight();
			if (height <= 0) {
				measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = getMeasuredHeight();
			}
			return height;
		}

		@Override
		public State getState() {
			return mState;
		}

		/**
		 * Clamps the arrow's alpha to 0.3 through 1: a scale of 0.1 gives 0.3, 0.8 stays 0.8, and
		 * 1.5 gives 1.
		 */
		@Override
		public void onPull(float scale) {
			// 箭头随下拉距离渐显
			mArrow.setAlpha(Math.max(0.3f, Math.min(1f, scale)));
		}

		@Override
		public void setState(State state) {
			// pullHeaderBy sets the state on every move, and repeated calls with the same state
			// return here without touching the views.
			if (mState == state) {
				return;
			}
			mState = state;
			switch (state) {
			case RELEASE_TO_REFRESH:
				mArrow.setText("↑");
				mArrow.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintText.setText("松开后刷新");
				break;
			case REFRESHING:
			// LOADING shows the same progress look as REFRESHING.
			case LOADING:
				mArrow.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mHintText.setText("正在加载...");
				break;
			// Every other state, including RESET and PULL_TO_REFRESH, shows the down arrow and the
			// pull hint.
			default:
				mArrow.setText("↓");
				mArrow.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintText.setText("下拉可以刷新");
				break;
			}
		}
	}
}
