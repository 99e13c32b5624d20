/*
 * Reports whether the device has a connected active network, as read from ConnectivityManager.
 */
package com.calneno.cn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 网络是否可用：当前有已连接的网络时返回 true，WSTask 只在此时发请求。
	 */
	public static boolean isNetworkRoaming(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false rather than an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
