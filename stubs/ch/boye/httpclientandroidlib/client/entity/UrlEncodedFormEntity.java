// Stand-in for ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity (httpclientandroidlib, not
// served by any registry). Hands on to httpclient 4.5's UrlEncodedFormEntity.
package ch.boye.httpclientandroidlib.client.entity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;

public class UrlEncodedFormEntity extends org.apache.http.client.entity.UrlEncodedFormEntity implements HttpEntity {

	public UrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset)
			throws UnsupportedEncodingException {
		super(parameters, charset);
	}
}
