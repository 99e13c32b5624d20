// Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (httpclientandroidlib, not served
// by any registry). Hands each request on to httpclient 4.5's DefaultHttpClient (pooled connections, so
// it can be shared between threads) and hands back the response under the old types.
package ch.boye.httpclientandroidlib.impl.client;

import java.io.IOException;

import org.apache.http.StatusLine;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

@SuppressWarnings("deprecation")
public class DefaultHttpClient implements HttpClient {

	private final org.apache.http.impl.client.DefaultHttpClient client =
			new org.apache.http.impl.client.DefaultHttpClient(new PoolingClientConnectionManager());

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return new Response(client.execute(request));
	}

	/** 关闭连接池 */
	public void close() {
		client.getConnectionManager().shutdown();
	}

	private static class Response implements HttpResponse {
		private final org.apache.http.HttpResponse resp;
		private final HttpEntity entity;

		Response(org.apache.http.HttpResponse resp) {
			this.resp = resp;
			this.entity = resp.getEntity() == null ? null : new Entity(resp.getEntity());
		}

		public StatusLine getStatusLine() {
			return resp.getStatusLine();
		}

		public HttpEntity getEntity() {
			return entity;
		}

		@Override
		public String toString() {
			return resp.toString();
		}
	}

	private static class Entity extends HttpEntityWrapper implements HttpEntity {
		Entity(org.apache.http.HttpEntity wrapped) {
			super(wrapped);
		}
	}
}
