// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpUriRequest (httpclientandroidlib, not served
// by any registry). The httpclient 4.5 HttpUriRequest under the old package name.
package ch.boye.httpclientandroidlib.client.methods;

public interface HttpUriRequest extends org.apache.http.client.methods.HttpUriRequest {
}
