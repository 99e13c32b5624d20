/*
 * ScrollView that declines to intercept a move that is more horizontal than vertical, measured
 * from the down point, so children that scroll sideways keep the gesture.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向拖动的 ScrollView：横向滑动留给里面的分页控件（如 ScrollLayout）。
 */
public class MyScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a down at (100, 100) and a move to (140, 120) give 40 across against 20
			// down, so the child keeps the move. Other moves go through ScrollView's normal
			// interception checks.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
