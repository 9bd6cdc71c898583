package com.dalvevan.beluga.analytics.net;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Called after the caller's headers are added, before Accept-Encoding and Connection are set.
 */
public interface HttpRequester$InterceptRequest {
    public abstract void intercept(HttpRequestBase request);
}
