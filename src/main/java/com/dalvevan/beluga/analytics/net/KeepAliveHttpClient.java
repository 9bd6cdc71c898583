/*
 * HTTP client built on DefaultHttpClient whose only change is the keep-alive strategy:
 * FallbackKeepAliveStrategy supplies a fixed duration whenever a response yields no positive
 * keep-alive time. The two-argument constructor passes a connection pool and parameters straight
 * through.
 */
package com.dalvevan.beluga.analytics.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

final class KeepAliveHttpClient extends DefaultHttpClient {

    KeepAliveHttpClient() {

    }

    KeepAliveHttpClient(final ClientConnectionManager connectionPool, final HttpParams parameters) {
        super(connectionPool, parameters);
    }

    protected final ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
        return new FallbackKeepAliveStrategy();
    }
}
