/*
 * Runs RatingBar's own touch handling first, then reports getRating to the changing listener on
 * down and move events. The reported value therefore already reflects the finger position for that
 * event.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * 拖动过程中也回调的 RatingBar：系统的 OnRatingBarChangeListener 只在松手后通知用户改动，
 * 这里在按下和拖动时通过 OnRatingBarChanging 报告当前分值，方便文字跟着变。
 */
public class MoveRatingBar extends RatingBar {

	public interface OnRatingBarChanging {
		void onRatingChanging(float rating);
	}

	private OnRatingBarChanging mOnRatingBarChanging;

	public MoveRatingBar(Context context) {
		super(context);
	}

	public MoveRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRatingBarChange(OnRatingBarChanging listener) {
		mOnRatingBarChanging = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// Indicator bars are not changed by touch, so nothing is reported for them. Up events are
		// not reported here and are left to RatingBar's own listener.
		if (mOnRatingBarChanging != null && !isIndicator()) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				mOnRatingBarChanging.onRatingChanging(getRating());
			}
		}
		// The superclass result is returned unchanged, so this view consumes touches exactly as a
		// plain RatingBar does.
		return handled;
	}
}
