// Stand-in for ch.boye.httpclientandroidlib.NameValuePair (httpclientandroidlib, not served by any registry).
// The httpcore NameValuePair under the old package name.
package ch.boye.httpclientandroidlib;

public interface NameValuePair extends org.apache.http.NameValuePair {
}
