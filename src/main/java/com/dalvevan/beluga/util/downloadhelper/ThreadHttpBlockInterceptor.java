/*
 * Aborts each HTTP request by throwing a RuntimeException while HttpClient.threadBlocked reports
 * true; a null or false value lets the request go ahead.
 */
package com.dalvevan.beluga.util.downloadhelper;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class ThreadHttpBlockInterceptor implements HttpRequestInterceptor {
	
	@Override
    public final void process(HttpRequest httpRequest, HttpContext httpContext) {
        if (HttpClient.threadBlocked.get() != null && HttpClient.threadBlocked.get()) {
            throw new RuntimeException("This thread forbids HTTP requests");
        }
    }
}
