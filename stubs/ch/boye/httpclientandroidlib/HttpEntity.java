// Stand-in for ch.boye.httpclientandroidlib.HttpEntity (httpclientandroidlib, not served by any registry).
// Hands on to Apache httpclient 4.5: it is the httpcore HttpEntity under the old package name.
package ch.boye.httpclientandroidlib;

public interface HttpEntity extends org.apache.http.HttpEntity {
}
