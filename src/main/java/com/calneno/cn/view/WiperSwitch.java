/*
 * Draws a two-state switch in onDraw from the nowChoose flag and flips the flag when a touch is
 * released inside the view. setChecked changes the state silently, while a tap also reports the
 * new state to the listener.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件：圆角底条加一个圆形滑块，开为绿色、滑块在右，关为灰色、滑块在左。
 * 点击切换，状态改变时回调 OnChangedListener。
 */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	/**
	 * This is the current state; drawing, isChecked and the listener callback all read it.
	 */
	private boolean nowChoose = false;
	private OnChangedListener listener;
	/**
	 * The paint and rectangle are reused across draws, so onDraw allocates nothing.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public WiperSwitch(Context context) {
		super(context);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** 设置开关状态（不回调监听器） */
	public void setChecked(boolean checked) {
		nowChoose = checked;
		invalidate();
	}

	public boolean isChecked() {
		return nowChoose;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52 by 30 dp scaled by density, so at density 2 it is 104 by 60
		// pixels. resolveSize still honours an exact or smaller size from the parent.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		paint.setColor(nowChoose ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// With a height of 60: radius is 30 and inset is 6, so the knob has radius 24. It is
		// centred at x 30 when off or at width minus 30 when on, which keeps it inside the bar's
		// rounded ends.
		float inset = height / 10;
		float knobX = nowChoose ? width - radius : radius;
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(knobX, radius, radius - inset, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down is required to receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			// Only a release within the view's bounds toggles, so sliding off before lifting
			// cancels the tap.
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
				nowChoose = !nowChoose;
				invalidate();
				if (listener != null) {
					// The listener runs after the state flips, so checkState is the new value.
					listener.OnChanged(this, nowChoose);
				}
			}
			return true;
		}
		// Other actions, such as move, go to View's default handling.
		return super.onTouchEvent(event);
	}
}
