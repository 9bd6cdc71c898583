package com.dalvevan.beluga.net;

import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: its status code, headers and body.
 */
public class Response {

    private int statusCode;
    private Map headers;
    private String content;

    Response(int statusCode, Map headers, String content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The first value of the header, or null.
     */
    public String getResponseHeader(String name) {
        List values = (List) headers.get(name);
        return values == null || values.isEmpty() ? null : (String) values.get(0);
    }

    public String getContent() {
        return content;
    }
}
