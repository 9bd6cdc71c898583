/*
 * Sends a GET and returns the first answer that arrives, whatever its status, as a Response with
 * its code, headers and body decoded as UTF-8. Only an IOException leads to another try, after a
 * sleep of retryInterval.
 */
package com.dalvevan.beluga.net;

import com.dalvevan.beluga.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET that leaves redirects to the caller and tries again after a failed connection:
 * retryCount tries in all, retryInterval milliseconds apart.
 */
public class PSHttpClient {
    private static final String TAG = PSHttpClient.class.getSimpleName();

    /**
     * With the default of 1 there is a single try; zero or less means no try at all, and get
     * returns null.
     */
    private int retryCount = 1;
    private long retryInterval;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * The answer, whatever its status; null when no try reached the server.
     */
    public Response get(String url) throws InterruptedException {
        for (int i = 0; i < retryCount; i++) {
            if (i > 0) {
                // The sleep comes only between tries, so 3 tries 1000 ms apart sleep twice, 2 s in
                // all. An interrupt ends get with InterruptedException.
                Thread.sleep(retryInterval);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A 3xx comes back as it is, and its Location header can be read through
                // Response.getResponseHeader.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(60 * 1000);
                int statusCode = connection.getResponseCode();
                Map headers = connection.getHeaderFields();
                // From 400 up the body is the error stream, which can be null; the content is then
                // an empty string.
                InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                }
                connection.disconnect();
                return new Response(statusCode, headers, out.toString("UTF-8"));
            } catch (IOException e) {
                LogHelper.i(TAG, "try " + (i + 1) + " failed : " + e.getMessage());
            }
        }
        return null;
    }
}
