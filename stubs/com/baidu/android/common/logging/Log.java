// Stand-in for com.baidu.android.common.logging.Log (Baidu SDK logging, not served by any registry).
// Hands on to android.util.Log.
package com.baidu.android.common.logging;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
