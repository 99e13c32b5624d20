package com.calneno.cn.util;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

import com.calneno.cn.downloads.AndroidHttpClient;

import java.io.IOException;

/**
 * HTTP 请求入口：execute 用程序共用的客户端（不关闭）；getHttpClient 给出一个新客户端，调用方用完关闭。
 */
public class HttpManager {

	private static AndroidHttpClient sClient;

	private static synchronized AndroidHttpClient getSharedClient() {
		if (sClient == null) {
			sClient = AndroidHttpClient.newInstance();
		}
		return sClient;
	}

	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		return getSharedClient().execute(request);
	}

	public static AndroidHttpClient getHttpClient(Context context) {
		return AndroidHttpClient.newInstance();
	}
}
