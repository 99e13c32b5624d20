// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils, not served by any registry).
// Runs the request on okhttp3's own threads and hands the answer to the callback on the main thread.
package com.zhy.http.okhttp.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class RequestCall {

	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	/**
	 * Unlike okhttputils, whose RequestCall.execute calls the callback's onBefore first and
	 * onAfter after the result, this stub only enqueues and calls onResponse or onError.
	 */
	public void execute(final StringCallback callback) {
		OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(callback, call, null, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						deliver(callback, call, null, new IOException("request failed, response code: " + response.code()));
					} else {
						deliver(callback, call, response.body().string(), null);
					}
				} catch (IOException e) {
					deliver(callback, call, null, e);
				} finally {
					response.close();
				}
			}
		});
	}

	/** 在主线程回调：有异常走onError，否则onResponse */
	private static void deliver(final StringCallback callback, final Call call, final String body, final Exception e) {
		OkHttpUtils.getDelivery().post(new Runnable() {
			public void run() {
				if (e != null) {
					callback.onError(call, e);
				} else {
					callback.onResponse(body);
				}
			}
		});
	}
}
