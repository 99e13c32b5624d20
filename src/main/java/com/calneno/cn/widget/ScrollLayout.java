/*
 * Adds two behaviours to Workspace paging. snapToScreen calls a listener when mCurrentScreen ends
 * up different. Once Workspace intercepts a move, onInterceptTouchEvent asks the parents to stop
 * intercepting, so an outer scroller cannot take the horizontal drag.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calneno.cn.view.Workspace;

/**
 * 横向分页布局（首页菜单九宫格分页）：翻页由 Workspace 完成，翻到新的一页时回调
 * OnViewChangeListener；横向拖动时不让外层的 ScrollView 抢走事件。
 */
public class ScrollLayout extends Workspace {

	public interface OnViewChangeListener {
		/** @param view 当前页下标 */
		void OnViewChange(int view);
	}

	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	/** 动画滚到某页，页码改变时回调监听器 */
	@Override
	public void snapToScreen(int whichScreen) {
		int before = mCurrentScreen;
		super.snapToScreen(whichScreen);
		// Compares the page index before and after the super call, so snapping to the page already
		// shown sends nothing.
		if (mCurrentScreen != before && mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurrentScreen);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean dragging = super.onInterceptTouchEvent(ev);
		if (dragging && ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// The request holds for the rest of this gesture; Android clears it at the next down.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}
}
