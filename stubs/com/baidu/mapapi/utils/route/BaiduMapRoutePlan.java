// Stand-in for com.baidu.mapapi.utils.route.BaiduMapRoutePlan (Baidu map SDK, not served by any registry).
// Like the SDK, each route call hands the request to the Baidu Maps app through a baidumap:// link.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

	private static final String TAG = "BaiduMapRoutePlan";

	public static void openBaiduMapDrivingRoute(RouteParaOption para, Context context) {
		open(para, context, "driving");
	}

	public static void openBaiduMapWalkingRout(RouteParaOption para, Context context) {
		open(para, context, "walking");
	}

	public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
		open(para, context, "transit");
	}

	public static void finish(Context context) {
	}

	private static void open(RouteParaOption para, Context context, String mode) {
		Log.i(TAG, mode + ": " + para);
		String uri = "baidumap://map/direction?origin=" + place(para.startName, para.startPoint) + "&destination="
				+ place(para.endName, para.endPoint) + "&mode=" + mode
				+ (para.cityName == null ? "" : "&region=" + Uri.encode(para.cityName));
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private static String place(String name, LatLng point) {
		return name != null ? "name:" + Uri.encode(name)
				: point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
	}
}
