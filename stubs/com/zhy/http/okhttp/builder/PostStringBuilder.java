// Stand-in for com.zhy.http.okhttp.builder.PostStringBuilder (okhttputils, not served by any registry).
// Collects url, headers and the string body of a POST; the URL goes through Settings.route.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.calneno.cn.util.Settings;
import com.zhy.http.okhttp.request.RequestCall;

public class PostStringBuilder {

	private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

	private String url;
	private Map<String, String> headers;
	private String content;

	public PostStringBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostStringBuilder headers(Map<String, String> headers) {
		this.headers = headers;
		return this;
	}

	public PostStringBuilder content(String content) {
		this.content = content;
		return this;
	}

	public RequestCall build() {
		Request.Builder builder = new Request.Builder().url(Settings.route(url));
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
		}
		builder.post(RequestBody.create(MEDIA_TYPE_PLAIN, content));
		return new RequestCall(builder.build());
	}
}
