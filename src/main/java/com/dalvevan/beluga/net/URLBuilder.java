package com.dalvevan.beluga.net;

import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A request URL: the base URL and its params as a UTF-8 encoded query.
 */
public class URLBuilder {

    private String baseUrl;
    private List params;

    public URLBuilder(String baseUrl, List params) {
        this.baseUrl = baseUrl;
        this.params = params;
    }

    public String getQueryParams() {
        return URLEncodedUtils.format(params, "UTF-8");
    }

    public String getRequestUrl() {
        return baseUrl + "?" + getQueryParams();
    }
}
