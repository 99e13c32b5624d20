// Stand-in for ch.boye.httpclientandroidlib.HttpResponse (httpclientandroidlib, not served by any registry).
// Only what the app reads from a response: the status line and the body.
package ch.boye.httpclientandroidlib;

import org.apache.http.StatusLine;

public interface HttpResponse {

	StatusLine getStatusLine();

	HttpEntity getEntity();
}
