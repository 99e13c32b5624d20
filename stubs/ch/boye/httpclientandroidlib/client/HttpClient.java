// Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (httpclientandroidlib, not served by any registry).
// Only the call the app makes: execute a request and get the response.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

public interface HttpClient {

	HttpResponse execute(HttpUriRequest request) throws IOException;
}
