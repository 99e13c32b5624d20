/*
 * Wraps android.util.Log with a tag fixed to the simple name of the given class. Each level method
 * forwards one message, and a null message is logged as the text "null".
 */
package com.calneno.cn.util;

import android.util.Log;

/**
 * 按类名打日志
 */
public class LogUtils {

	private final String mTag;

	private LogUtils(String tag) {
		mTag = tag;
	}

	public static LogUtils getLog(Class<?> clazz) {
		return new LogUtils(clazz.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(mTag, String.valueOf(msg));
	}

	public void info(String msg) {
		Log.i(mTag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(mTag, String.valueOf(msg));
	}
}
