// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpPost (httpclientandroidlib, not served by any
// registry). Hands on to httpclient 4.5's HttpPost; the URL goes through Settings.route first.
package ch.boye.httpclientandroidlib.client.methods;

import com.calneno.cn.util.Settings;

public class HttpPost extends org.apache.http.client.methods.HttpPost implements HttpUriRequest {

	public HttpPost(String uri) {
		super(Settings.route(uri));
	}
}
