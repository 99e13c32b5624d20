/*
 * Gallery that turns every fling into a single left or right D-pad key press, so a swipe moves by
 * one item instead of coasting.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页广告图的 Gallery：一次滑动只翻一页。
 */
public class PageViewGallery extends Gallery {

	public PageViewGallery(Context context) {
		super(context);
	}

	public PageViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageViewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 把快速滑动换成一次左右方向键，滑到下一张或上一张就停住。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A finger moving right (e2 to the right of e1) means going back, which maps to DPAD_LEFT.
		// If either event is null the check gives false, and the fling goes right.
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		// Returning true consumes the fling, so Gallery's own fling motion does not run.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		if (e1 == null || e2 == null) {
			return false;
		}
		return e2.getX() > e1.getX();
	}
}
