// Stand-in for com.baidu.mapapi.utils.poi.BaiduMapPoiSearch (Baidu map SDK, not served by any registry).
// Nothing is held for a context, so there is nothing to release.
package com.baidu.mapapi.utils.poi;

import android.content.Context;

public class BaiduMapPoiSearch {

	public static void finish(Context context) {
	}
}
