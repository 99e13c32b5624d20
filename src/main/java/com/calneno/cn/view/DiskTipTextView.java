/*
 * A text view that shows a fixed tip message in yellow 20 sp text on a translucent grey
 * background. A self-reposting Runnable calls postInvalidate every 3 ms while the view is
 * attached. updatePosition moves the view through the window manager, using the static layout
 * params shared by all instances.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

public class DiskTipTextView extends TextView {
	/**
	 * Static, so every instance that calls updatePosition writes to the same params object.
	 */
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private final String TAG = DiskTipTextView.class.getSimpleName();
	public static int TOOL_BAR_HIGH = 0;
	private float startX;
	private float startY;
	private float x;
	private float y;
	private String text;
	private Handler handler;
	WindowManager wm;
	
	public DiskTipTextView(Context context) {
		super(context);
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(getContext().WINDOW_SERVICE);
        // The Runnable reads handler only when it runs, so assigning handler after it is created
        // is fine. The first post comes only after handler is set.
        update = new Runnable() {
			
			@Override
			public void run() {
				update();
				// Reposts itself every 3 ms on the constructing thread's Looper. It is removed
				// when the view is detached from its window.
				handler.postDelayed(update, 3);
			}
		};		
		float1=0;
		float2=0.01f;
		text="   康康提示您：您在示例门诊挂号成功，您前面有11位在排队";
		// Alpha 90 of 255 makes the background about 35% opaque.
		setBackgroundColor(Color.argb(90, 150, 150, 150));
		setTextSize(20);
		setTextColor(Color.YELLOW);
		setText(text);
		handler=new Handler();
		handler.post(update);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removed before posting, so the constructor's post and this one do not leave two loops
		// running and doubling the redraw rate.
		handler.removeCallbacks(update);
		handler.post(update);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(update);
		super.onDetachedFromWindow();
	}
	private Runnable update;
	private float float1;	
	private float float2;

	//更新UI
	private void update(){
		postInvalidate();
	
	}

	private void updatePosition(){
		// Window position is the current point minus the start point, truncated to whole pixels.
		params.x =(int) (x - startX);
		params.y = (int) (y - startY);
		wm.updateViewLayout(this, params);
	}


}
