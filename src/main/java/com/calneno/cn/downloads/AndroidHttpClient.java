/*
 * Wraps one DefaultHttpClient. execute passes the URI of each HttpRequestBase through
 * Settings.route before sending, and sends any other request unchanged. Instances come only from
 * newInstance.
 */
package com.calneno.cn.downloads;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import com.calneno.cn.util.Settings;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 程序用的 HTTP 客户端：每个请求的地址先经 Settings.route() 再发出；用完需 close() 释放连接。
 */
public final class AndroidHttpClient implements HttpClient {

	private final DefaultHttpClient mClient = new DefaultHttpClient();

	public static AndroidHttpClient newInstance() {
		return new AndroidHttpClient();
	}

	private AndroidHttpClient() {
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		if (request instanceof HttpRequestBase) {
			HttpRequestBase base = (HttpRequestBase) request;
			// The request object itself is changed; URI.create throws IllegalArgumentException if
			// the routed string is not a valid URI.
			base.setURI(URI.create(Settings.route(base.getURI().toString())));
		}
		return mClient.execute(request);
	}

	/** 关闭客户端，释放连接 */
	public void close() {
		mClient.close();
	}
}
