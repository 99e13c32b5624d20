// Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils, not served by any registry).
// Hands on to okhttp3: one shared OkHttpClient; answers are delivered on the main thread.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostStringBuilder;

public class OkHttpUtils {

	private static OkHttpClient sClient;
	private static Handler sDelivery;

	public static PostStringBuilder postString() {
		return new PostStringBuilder();
	}

	public static synchronized OkHttpClient getOkHttpClient() {
		if (sClient == null) {
			sClient = new OkHttpClient();
		}
		return sClient;
	}

	/** 主线程回调 */
	public static synchronized Handler getDelivery() {
		if (sDelivery == null) {
			sDelivery = new Handler(Looper.getMainLooper());
		}
		return sDelivery;
	}
}
