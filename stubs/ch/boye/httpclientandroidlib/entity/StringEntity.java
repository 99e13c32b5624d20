// Stand-in for ch.boye.httpclientandroidlib.entity.StringEntity (httpclientandroidlib, not served by any
// registry). Hands on to httpcore's StringEntity.
package ch.boye.httpclientandroidlib.entity;

import java.io.UnsupportedEncodingException;

import ch.boye.httpclientandroidlib.HttpEntity;

public class StringEntity extends org.apache.http.entity.StringEntity implements HttpEntity {

	public StringEntity(String string, String charset) throws UnsupportedEncodingException {
		super(string, charset);
	}
}
