package com.dalvevan.beluga.analytics.net;

import com.dalvevan.beluga.analytics.model.Result;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * Holder of HttpRequestResult, what HttpRequester.request returns.
 */
public class HttpUtils {

    /**
     * The status line of a response and its body, read at once (gunzipped when the server sent it
     * gzip encoded, as HttpRequester accepts).
     */
    public static class HttpRequestResult {
        private final StatusLine status;
        private final String body;

        public HttpRequestResult(HttpResponse response) throws IOException {
            this.status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            Header encoding = response.getFirstHeader("Content-Encoding");
            if (entity != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                entity = new InputStreamEntity(new GZIPInputStream(entity.getContent()));
            }
            this.body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        }

        public StatusLine getStatus() {
            return status;
        }

        /**
         * The body read by Result.parse; never null.
         */
        public Result getResult() {
            return Result.parse(body);
        }
    }
}
