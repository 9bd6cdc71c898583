package com.dalvevan.beluga.analytics.net;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Keep-alive strategy that never returns zero or a negative duration, so idle pooled connections
 * always get a bounded reuse time.
 */
final class FallbackKeepAliveStrategy extends DefaultConnectionKeepAliveStrategy {

    @Override
    public final long getKeepAliveDuration(final HttpResponse response, final HttpContext context) {
        long keepAlive;
        
        if ((keepAlive = super.getKeepAliveDuration(response, context)) <= 0) {
            // If the duration is less than or equal to zero, use a fallback value of 15 seconds.
            keepAlive = 15 * 1000;
        }
        
        // Milliseconds, e.g. a server "Keep-Alive: timeout=5" gives 5000, and no header gives
        // 15000.
        return keepAlive;
    }
}
