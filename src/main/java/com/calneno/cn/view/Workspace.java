/*
 * Lays children side by side, each at the container's full width, and scrolls between them in
 * three ways: a finger drag that snaps to a screen on release, an animated Scroller run, or an
 * immediate jump. Every scroll change outside layout is reported with the current mode, which is 0
 * except during setCurrentScreenNow. mCurrentScreen is the target screen, and layout restores the
 * scroll position to it.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子View占一屏，左右滑动后对齐到最近的一屏。
 * 滚动时通过 OnScrollListener 报告当前位置（以屏为单位，如 1.5 表示第1、2屏之间）和滚动方式；
 * 手势滑动的方式为 0，setCurrentScreenNow 传入的方式原样带给监听器。
 */
public class Workspace extends ViewGroup {

	/** 手势滑动时报告的滚动方式 */
	private static final int SCROLL_MODE_TOUCH = 0;
	/**
	 * Fling speed in pixels per second, since the tracker is computed with units of 1000. Above
	 * this speed a release moves one screen whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	public interface OnScrollListener {
		/**
		 * @param screenFraction 当前位置，以屏为单位
		 * @param mode 滚动方式
		 */
		void onScroll(float screenFraction, int mode);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	protected int mCurrentScreen = 0;
	private int mScrollMode = SCROLL_MODE_TOUCH;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Set while the finger drags horizontally. onLayout checks it so that a relayout does not jump
	 * the scroll mid-drag.
	 */
	private boolean mIsBeingDragged;
	/** 布局时的复位滚动不通知监听器 */
	private boolean mInLayout;
	private OnScrollListener mOnScrollListener;

	public Workspace(Context context) {
		super(context);
		init(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param notifyImmediately 为 true 时立即用当前位置回调一次
	 */
	public void setOnScrollListener(OnScrollListener listener, boolean notifyImmediately) {
		mOnScrollListener = listener;
		if (listener != null && notifyImmediately) {
			listener.onScroll(getCurrentScreenFraction(), mScrollMode);
		}
	}

	/**
	 * Example: width 480 and scrollX 720 give 1.5. Before layout the width is 0, so the stored
	 * screen index is returned instead of dividing by zero.
	 */
	public float getCurrentScreenFraction() {
		int width = getWidth();
		if (width == 0) {
			return mCurrentScreen;
		}
		return getScrollX() / (float) width;
	}

	/** 不带动画直接跳到某屏，mode 带给 OnScrollListener */
	public void setCurrentScreenNow(int screen, int mode) {
		// The mode is set before scrollTo so that the resulting onScrollChanged reports it, and it
		// is reset to touch mode afterwards. If the position does not change, no callback fires.
		mScrollMode = mode;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// The screen is clamped to the child range. With no children, min gives -1 and max lifts
		// it to 0.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		mScrollMode = SCROLL_MODE_TOUCH;
	}

	/** 动画滚到某屏 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurrentScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, capped at 600: a 200-pixel move
		// takes 400 ms and a 480-pixel move takes 600 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		// invalidate starts the redraw chain that drives computeScroll.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly the container's width so that each fills one screen.
		// The container itself takes the tallest child's height.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-aligns to the current screen after a size change, but not during an animation or a
		// drag, which this jump would cut short. mInLayout keeps the listener quiet for this jump.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			mInLayout = true;
			scrollTo(mCurrentScreen * width, 0);
			mInLayout = false;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null && !mInLayout) {
			mOnScrollListener.onScroll(getCurrentScreenFraction(), mScrollMode);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// postInvalidate schedules the next frame until the Scroller reports that it has
			// finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch that lands during an animation is intercepted at once, so the user can catch
			// the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Takes over only for movement beyond the touch slop that is more horizontal than
			// vertical. Taps and vertical scrolls stay with the children.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap so the drag starts from the current position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			mIsBeingDragged = true;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// The drag is clamped between the first and last screen, so it cannot scroll past
			// either end.
			int x = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = getWidth();
			// Rounds to the nearest screen by adding half a width. With width 480, a scrollX of
			// 250 gives (250 + 240) / 480 = 1.
			int whichScreen = width == 0 ? mCurrentScreen : (getScrollX() + width / 2) / width;
			// A fast fling overrides the rounding and moves one screen away from mCurrentScreen.
			// Positive velocity means the finger moved right, so it goes back a screen.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				whichScreen = mCurrentScreen - 1;
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				whichScreen = mCurrentScreen + 1;
			}
			snapToScreen(whichScreen);
			// The tracker is recycled after every gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
