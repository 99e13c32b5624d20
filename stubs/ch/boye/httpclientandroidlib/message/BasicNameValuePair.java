// Stand-in for ch.boye.httpclientandroidlib.message.BasicNameValuePair (httpclientandroidlib, not served by
// any registry). Hands on to httpcore's BasicNameValuePair (getName, getValue).
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair implements NameValuePair {

	public BasicNameValuePair(String name, String value) {
		super(name, value);
	}
}
