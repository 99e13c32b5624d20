// Stand-in for com.baidu.mapapi.utils.route.BaiduMapRoutePlan (Baidu map SDK, not served by any registry).
// The Baidu Maps app is not there to open: each route call only logs the request and starts nothing.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.util.Log;

public class BaiduMapRoutePlan {

	private static final String TAG = "BaiduMapRoutePlan";

	public static void openBaiduMapDrivingRoute(RouteParaOption para, Context context) {
		Log.i(TAG, "驾车路线（无百度地图）: " + para);
	}

	public static void openBaiduMapWalkingRout(RouteParaOption para, Context context) {
		Log.i(TAG, "步行路线（无百度地图）: " + para);
	}

	public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
		Log.i(TAG, "公交路线（无百度地图）: " + para);
	}

	public static void finish(Context context) {
	}
}
