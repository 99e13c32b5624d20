/*
 * Click listener that passes a click to onNoDoubleClick only when more than 1000 ms have passed
 * since the last click it passed on, tracked per listener instance.
 */
package com.calneno.cn.util;

import android.view.View;

/**
 * 防止连续点击：一秒内的重复点击不处理
 */
public abstract class MultipleClickProcess implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY_TIME = 1000;

	private long lastClickTime = 0;

	public abstract void onNoDoubleClick(View view);

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// The comparison is strict: after an accepted click at 5000 ms, a click at 6000 is dropped
		// and one at 6001 passes. Dropped clicks do not move lastClickTime.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}
}
