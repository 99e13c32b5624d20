/*
 * Keeps a HeaderLayout as the list's first, unselectable header and sets how much of it shows by
 * rewriting its top padding. onTouchEvent follows a gesture that begins at, or reaches, the very
 * top of the list. It turns half the downward finger travel into visible header height and the
 * matching state. On release it either holds the header fully open and calls the listener, or
 * collapses it. While REFRESHING, moves are ignored until onRefreshComplete resets the state and
 * stamps the update time.
 */
package com.calneno.cn.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：列表头是刷新头部（平时隐藏），列表在顶部时下拉把它拉出来，
 * 拉够高度松手后进入刷新状态并回调 OnRefreshListener.onRefresh，
 * 数据回来后调用 onRefreshComplete 收起并更新“最后更新”时间。
 */
public class RTPullListView extends ListView {

	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private PullToRefreshBase.HeaderLayout mHeader;
	/**
	 * Full header height, measured once in init, including both paddings.
	 */
	private int mHeaderHeight;
	/** 头部原来的上边距 */
	private int mHeaderTopPadding;
	private OnRefreshListener mRefreshListener;
	/**
	 * True while the gesture is being turned into header height; it is set only with the list at
	 * its top.
	 */
	private boolean mRecording;
	/**
	 * True once the header has been shown in this gesture; it decides whether release does
	 * anything.
	 */
	private boolean mPulled;
	/**
	 * Finger y where recording began; the pull distance is measured from here.
	 */
	private float mStartY;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = new PullToRefreshBase.HeaderLayout(context);
		// The header is not laid out yet, so getContentSize measures it on the spot.
		mHeaderHeight = mHeader.getContentSize();
		mHeaderTopPadding = mHeader.getPaddingTop();
		setHeaderVisibleHeight(0);
		// False makes the header row unselectable; null gives it no data object.
		addHeaderView(mHeader, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 刷新完成：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		mHeader.setState(ILoadingLayout.State.RESET);
		// Labels the header with the month-day and hour:minute at which the refresh completed.
		mHeader.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setHeaderVisibleHeight(0);
	}

	/** 用负的上边距让头部只露出 height 像素（0 为完全隐藏） */
	private void setHeaderVisibleHeight(int height) {
		// Worked example: 40 px of content with 10 px paddings gives mHeaderHeight 60. Height 0
		// sets top to -50, so the header measures 40 - 50 + 10 = 0. Height 60 restores top to 10.
		int top = height - mHeaderHeight + mHeaderTopPadding;
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean refreshing = mHeader.getState() == ILoadingLayout.State.REFRESHING;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPulled = false;
			// Recording starts at the down only when position 0 is the first visible row and is
			// not scrolled partly off the top.
			mRecording = getFirstVisiblePosition() == 0 && isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				break;
			}
			// A gesture that scrolled the list up to its top starts recording there, measuring
			// from the current y so the header does not jump.
			if (!mRecording && getFirstVisiblePosition() == 0 && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording) {
				// The halved distance is truncated: an 85 px drag shows 42 px of header.
				int pull = (int) ((ev.getY() - mStartY) / RATIO);
				if (pull > 0) {
					mPulled = true;
					setHeaderVisibleHeight(pull);
					mHeader.onPull(pull / (float) mHeaderHeight);
					mHeader.setState(pull >= mHeaderHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
							: ILoadingLayout.State.PULL_TO_REFRESH);
					// Keeps the list on its first row while the header grows.
					setSelection(0);
					// Returning without calling super keeps ListView from scrolling on this move.
					return true;
				} else if (mPulled) {
					mPulled = false;
					mHeader.setState(ILoadingLayout.State.RESET);
					setHeaderVisibleHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			if (mPulled) {
				mPulled = false;
				if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					mHeader.setState(ILoadingLayout.State.REFRESHING);
					// The header stays fully open at its measured height while the refresh runs.
					setHeaderVisibleHeight(mHeaderHeight);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					mHeader.setState(ILoadingLayout.State.RESET);
					setHeaderVisibleHeight(0);
				}
				// 拉动过就不再当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// The event is always passed on, so ListView keeps its own scrolling and clicks for
		// gestures that never pulled.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}
}
