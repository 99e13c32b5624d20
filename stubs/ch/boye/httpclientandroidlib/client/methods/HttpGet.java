// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (httpclientandroidlib, not served by any
// registry). Hands on to httpclient 4.5's HttpGet; the URL goes through Settings.route first.
package ch.boye.httpclientandroidlib.client.methods;

import com.calneno.cn.util.Settings;

public class HttpGet extends org.apache.http.client.methods.HttpGet implements HttpUriRequest {

	public HttpGet(String uri) {
		super(Settings.route(uri));
	}
}
