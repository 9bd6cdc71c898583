package com.dalvevan.beluga.analytics.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Fluent builder. Fields left unset stay null or false, which gives a GET with Connection: Close.
 */
public class HttpRequester$Builder {
    private final RequestData options = new RequestData();

    public HttpRequester$Builder(String url) {
        this.options.url = url;
    }

    public HttpRequester$Builder Entity(HttpEntity entity) {
        this.options.entity = entity;
        return this;
    }

    public HttpRequester$Builder Headers(Header[] headers) {
        this.options.headers = headers;
        return this;
    }

    public HttpRequester$Builder InterceptRequest(HttpRequester$InterceptRequest interceptor) {
        this.options.interceptor = interceptor;
        return this;
    }

    /**
     * The flag lands in RequestData.cancelled, which request() reads as the keep-alive choice.
     */
    public HttpRequester$Builder KeepAlive(boolean cancelled) {
        this.options.cancelled = cancelled;
        return this;
    }

    /**
     * The method name is stored in body, and only "POST" changes anything.
     */
    public HttpRequester$Builder Method(String method) {
        this.options.body = method;
        return this;
    }

    public HttpRequester build() {
        return new HttpRequester(this.options);
    }
}
