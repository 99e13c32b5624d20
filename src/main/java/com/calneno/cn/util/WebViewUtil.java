/*
 * Two message codes, 1 and 2, for stopping and starting an animation.
 */
package com.calneno.cn.util;

public class WebViewUtil {
	public static final int MSG_STOP_ANIM = 1;
	public static final int MSG_START_ANIM = 2;
}
