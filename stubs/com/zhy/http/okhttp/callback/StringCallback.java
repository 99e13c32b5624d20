// Stand-in for com.zhy.http.okhttp.callback.StringCallback (okhttputils, not served by any registry).
// The caller overrides both: the body as text, or the failed okhttp3 Call and its cause.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	public abstract void onResponse(String response);

	public abstract void onError(Call call, Exception e);
}
