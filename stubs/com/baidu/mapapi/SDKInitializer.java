// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK, not served by any registry).
// There is no map engine to start: initialising only notes that the map SDK is absent.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

	public static void initialize(Context context) {
		Log.i("SDKInitializer", "百度地图SDK不可用");
	}
}
