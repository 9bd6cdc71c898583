/*
 * Abstract base for HTTP access. Subclasses send GET and POST requests through a new HttpClient
 * for each call, built from a user agent and an SSL flag, with hooks for the default agent, the
 * SSL choice and per-request preparation. GET and the entity-returning POSTs return the response
 * entity only for status 200, the boolean POSTs report success, and the string POSTs decode the
 * body. Static helpers decode entities and unwrap gzip or deflate content encodings. A caller can
 * call rememberResponse before a request so that its completed response is kept for peekResponse
 * or forgetResponse.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebServiceClient {

    /**
     * 8 KB; used as the GZIPInputStream buffer and as the char buffer in stringFromInputStream.
     */
    public static final int BUFFER_SIZE = 1024 * 8;

    protected static final String COMPRESS_FORMAT_NONE = null;

    /**
     * The gzip and deflate values are compared case-insensitively with the response's
     * Content-Encoding header value.
     */
    protected static final String COMPRESS_FORMAT_GZIP = "gzip";

    protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";

    protected static final String SECURE_HTTP_SCHEMA = "https";

    private static final String TAG = WebServiceClient.class.getSimpleName();

    /**
     * Keyed by URL, and access is synchronized on the map itself. Only URLs already registered by
     * rememberResponse get their responses stored after a request.
     */
    private final Map<String, HttpResponse> responses = new HashMap<String, HttpResponse>();

    /**
     * Per-URL overrides read by createHttpClient; an entry whose once flag is set is removed the
     * first time it is used.
     */
    private final Map<String, HttpClientConfig> clientConfigs = new HashMap<String, HttpClientConfig>();

    private String serverUrl;

    /**
     * Internal compression format.
     */
    private String compressionFormat;

    /**
     * For one URL: a non-empty userAgent replaces the default agent, useDummySSL always replaces
     * isDummySSL(), and once makes the entry single-use.
     */
    private static class HttpClientConfig {
        String userAgent;
        boolean useDummySSL;
        boolean once;
    }

    public WebServiceClient(String url) {
        serverUrl = url;
    }

    /**
     * Stores the response only when the URL is already a key, so responses nobody asked to keep
     * are dropped. After a failed request the response is null and overwrites any earlier value.
     */
    private void updateResponse(String url, HttpResponse response) {
        synchronized (responses) {
            if (responses.containsKey(url)) {
                responses.put(url, response);
            }
        }
    }

    /**
     * Returns true only when the decoded body is "true" ignoring case; a null or undecodable body
     * gives false.
     */
    public static boolean decodeEntityAsBoolean(HttpEntity httpEntity) {
        String responseContent = decodeEntityAsString(httpEntity);
        return Boolean.valueOf(responseContent);
    }

    /**
     * Returns a decompressing stream for gzip or deflate encodings and the raw entity content
     * otherwise. A null entity or any exception gives null, and closing the returned stream is
     * left to the caller.
     */
    public static InputStream decodeEntityAsStream(HttpEntity entity) {
        try {
            if (entity != null) {
                Header encoding = entity.getContentEncoding();
                LogHelper.d(TAG, "Response encoding = " + encoding);
                InputStream content = null;
                String charset = null;
                boolean compressed = false;
                if (encoding != null) {
                    charset = encoding.getValue();
                    if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(charset)) {
                        LogHelper.d(TAG, "Wrapping result with gzip encoding.");
                        // GZIPInputStream reads the gzip header when it is built, so a malformed
                        // body throws here and the method returns null.
                        content = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
                        compressed = true;
                    } else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(charset)) {
                        LogHelper.d(TAG, "Wrapping result with deflate encoding.");
                        // InflaterInputStream with its default Inflater expects zlib-wrapped
                        // deflate data.
                        content = new InflaterInputStream(entity.getContent());
                        compressed = true;
                    }
                }
                if (compressed) {
                    if (TextUtils.isEmpty(charset)) {
                        charset = EntityUtils.getContentCharSet(entity);
                    }
                    LogHelper.d(TAG, "Decompressing result...");
                } else {
                    // Any other encoding value, or none, is returned as the raw content stream
                    // without decoding.
                    return entity.getContent();
                }
                return content;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "request error " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole body into a string. Compressed bodies are inflated and decoded with the
     * entity's charset, falling back to file.encoding and then utf-8, while other bodies go
     * through EntityUtils.toString. Errors are logged and give null.
     */
    public static String decodeEntityAsString(HttpEntity entity) {
        String result = null;
        if (entity != null) {
            try {
                Header encoding = entity.getContentEncoding();
                LogHelper.d(TAG, "Response encoding = " + encoding);
                InputStream content = null;
                String charset = null;
                boolean compressed = false;
                if (encoding != null) {
                    charset = encoding.getValue();
                    if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(charset)) {
                        LogHelper.d(TAG, "Wrapping result with gzip encoding.");
                        content = new GZIPInputStream(entity.getContent(), BUFFER_SIZE);
                        compressed = true;
                    } else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(charset)) {
                        LogHelper.d(TAG, "Wrapping result with deflate encoding.");
                        content = new InflaterInputStream(entity.getContent());
                        compressed = true;
                    }
                }
                if (compressed) {
                    // The content encoding is not a charset; use the entity's charset instead.
                    charset = EntityUtils.getContentCharSet(entity);
                    LogHelper.d(TAG, "Decompressing result...");
                    result = stringFromInputStream(content, charset);
                    content.close();
                } else {
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "request error " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads until read returns a non-positive count and returns the collected text, without
     * closing the stream. A null stream throws IllegalArgumentException, and an empty or null
     * charset falls back to the file.encoding property, then to utf-8.
     */
    public static String stringFromInputStream(InputStream inputStream, String charset)
            throws IOException {
        if (inputStream == null) {
            throw new IllegalArgumentException("stream may not be null.");
        }
        if (TextUtils.isEmpty(charset)) {
            charset = System.getProperty("file.encoding", "utf-8");
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
        StringWriter stringWriter = new StringWriter();
        char[] buffer = new char[BUFFER_SIZE];
        int len = inputStreamReader.read(buffer);
        while (len > 0) {
            stringWriter.write(buffer, 0, len);
            len = inputStreamReader.read(buffer);
        }
        return stringWriter.toString();
    }

    /**
     * Builds a new client for each request. Example: with a config of empty userAgent, useDummySSL
     * true and once true, the first call uses getDefaultUserAgent() with dummy SSL and removes the
     * entry, so the next call uses both hook defaults.
     */
    protected HttpClient createHttpClient(String url) {
        String userAgent = getDefaultUserAgent();
        boolean useDummySSL = isDummySSL();
        HttpClientConfig clientConfig = clientConfigs.get(url);
        if (clientConfig != null && clientConfig.once) {
            clientConfigs.remove(url);
        }
        if (clientConfig != null) {
            useDummySSL = clientConfig.useDummySSL;
            userAgent = TextUtils.isEmpty(clientConfig.userAgent) ? userAgent
                    : clientConfig.userAgent;
        }
        return HttpClient.newInstance(userAgent, useDummySSL);
    }

    /**
     * Removes and returns the remembered response, which ends tracking for that URL. Returns null
     * if the URL was not tracked or its last request failed.
     */
    protected final HttpResponse forgetResponse(String url) {
        synchronized (responses) {
            return responses.remove(url);
        }
    }

    public final String getCompressionFormat() {
        return compressionFormat;
    }

    /**
     * Subclass hook that returns null by default; it is also used when a per-URL config has an
     * empty agent.
     */
    protected String getDefaultUserAgent() {
        return null;
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    /**
     * Runs a GET and returns the entity only for status 200; any other status or an exception
     * gives null. The finally block records the response for remembered URLs even on failure. The
     * entity content is unread and is left to the caller.
     */
    protected final HttpEntity getUrl(String url) {
        HttpEntity entity = null;
        HttpResponse response = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpGet get = new HttpGet(url);
            prepareRequest(get, url);
            LogHelper.d(TAG, "GET content from url " + url);
            response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            LogHelper.d(TAG, "Responsed from url " + url + " : " + statusCode);
            if (HttpStatus.SC_OK == statusCode) {
                entity = response.getEntity();
            } else {
                LogHelper.e(TAG, "Server response error : " + response.getStatusLine());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "request error " + e.toString());
            e.printStackTrace();
        } finally {
            updateResponse(url, response);
        }
        return entity;
    }

    protected final InputStream getUrlAsStream(String url) {
        return decodeEntityAsStream(getUrl(url));
    }

    protected final String getUrlAsString(String url) {
        return decodeEntityAsString(getUrl(url));
    }

    /**
     * Subclass hook for the SSL flag passed to HttpClient.newInstance when no per-URL config
     * overrides it.
     */
    protected boolean isDummySSL() {
        return false;
    }

    /**
     * Reads the remembered response without removing it. Gives null when the URL is not
     * remembered, no request has completed yet, or the last request failed.
     */
    protected final HttpResponse peekResponse(String url) {
        synchronized (responses) {
            return responses.get(url);
        }
    }

    /**
     * Sends a POST with no body attached.
     */
    protected final boolean postContent(String url) {
        return postContent(url, (HttpEntity) null);
    }

    /**
     * The length is passed to InputStreamEntity as the number of bytes to send from the stream.
     */
    protected final boolean postContent(String url, InputStream inputStream, long length) {
        InputStreamEntity entity = new InputStreamEntity(inputStream, length);
        return postContent(url, entity);
    }

    /**
     * Every Java platform must support UTF-8, so the catch only turns the checked exception into a
     * return value.
     */
    protected final boolean postContent(String url, String contents) {
        try {
            return postContent(url, contents, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    protected final boolean postContent(String url, String contents, String charset)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(contents, charset);
        // Sets the charset name as the entity's Content-Encoding header value.
        entity.setContentEncoding(charset);
        return postContent(url, entity);
    }

    /**
     * The list is passed to UrlEncodedFormEntity, so its elements must be NameValuePair instances.
     */
    protected final boolean postContent(String url, List nameValuePairs) {
        try {
            return postContent(url, nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    protected final boolean postContent(String url, List nameValuePairs, String charset)
            throws UnsupportedEncodingException {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, charset);
        return postContent(url, entity);
    }

    /**
     * The core POST, which returns true only for status 200; other statuses and exceptions give
     * false. The response body is neither read nor consumed here, and remembered URLs get the
     * response stored even on failure.
     */
    protected final boolean postContent(String url, HttpEntity entity) {
        boolean result = false;
        HttpResponse response = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpPost post = new HttpPost(url);
            if (entity != null) {
                post.setEntity(entity);
            }
            prepareRequest(post, url);
            LogHelper.d(TAG, "POST content to url " + url);
            response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            LogHelper.d(TAG, "Responsed from url " + url + " : " + statusCode);
            if (HttpStatus.SC_OK == statusCode) {
                result = true;
            } else {
                LogHelper.e(TAG, "Server response error : " + response.getStatusLine());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to post content.");
            e.printStackTrace();
        } finally {
            updateResponse(url, response);
        }
        return result;
    }

    protected final HttpEntity postContentForEntity(String url) {
        return postContentForEntity(url, (HttpEntity) null);
    }

    protected final HttpEntity postContentForEntity(String url, InputStream inputStream,
            long length) {
        InputStreamEntity entity = new InputStreamEntity(inputStream, length);
        return postContentForEntity(url, entity);
    }

    protected final HttpEntity postContentForEntity(String url, String contents) {

        try {
            return postContentForEntity(url, contents, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    protected final HttpEntity postContentForEntity(String url, String contents, String charset)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(contents, charset);
        entity.setContentEncoding(charset);
        return postContentForEntity(url, entity);
    }

    protected final HttpEntity postContentForEntity(String url, List nameValuePairs) {
        try {
            return postContentForEntity(url, nameValuePairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    protected final HttpEntity postContentForEntity(String url, List nameValuePairs, String charset)
            throws UnsupportedEncodingException {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, charset);
        return postContentForEntity(url, entity);
    }

    /**
     * Like postContent, but returns the entity for status 200. For a StringEntity body, its
     * Content-Encoding and Content-Type headers are also copied onto the request. prepareRequest
     * runs after that, so it can see and replace them.
     */
    protected final HttpEntity postContentForEntity(String url, HttpEntity request) {
        HttpEntity entity = null;
        HttpResponse response = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpPost post = new HttpPost(url);
            if (request != null) {
                post.setEntity(request);
                if (request instanceof StringEntity) {
                    StringEntity stringRequest = (StringEntity) request;
                    post.setHeader(stringRequest.getContentEncoding());
                    post.setHeader(stringRequest.getContentType());
                }
            }
            LogHelper.d(TAG, "POST content to url " + url);
            prepareRequest(post, url);
            response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            LogHelper.d(TAG, "Responsed from url " + url + " : " + statusCode);
            if (HttpStatus.SC_OK == statusCode) {
                entity = response.getEntity();
            } else {
                LogHelper.e(TAG, "Server response error : " + response.getStatusLine());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to post content.");
            e.printStackTrace();
        } finally {
            updateResponse(url, response);
        }
        return entity;
    }

    /**
     * This overload is not final, so subclasses can redirect string posts; both JSON overloads go
     * through it.
     */
    protected String postContentWithResult(String url, String contents) {
        try {
            return postContentWithResult(url, contents, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    protected final String postContentWithResult(String url, String contents, String charset)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(contents, charset);
        entity.setContentEncoding(charset);
        return postContentWithResult(url, entity);
    }

    /**
     * Returns the decoded body for status 200 and null otherwise. Unlike the other request
     * methods, it never updates remembered responses.
     */
    protected final String postContentWithResult(String url, HttpEntity entity) {
        String result = null;
        try {
            HttpClient client = createHttpClient(url);
            HttpPost post = new HttpPost(url);
            if (entity != null) {
                post.setEntity(entity);
            }
            prepareRequest(post, url);
            LogHelper.d(TAG, "POST content to url " + url);
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            LogHelper.d(TAG, "Responsed from url " + url + " : " + statusCode);
            if (HttpStatus.SC_OK == statusCode) {
                result = decodeEntityAsString(response.getEntity());
            } else {
                LogHelper.e(TAG, "Server response error : " + response.getStatusLine());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Failed to post content.");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null array skips the request and returns null.
     */
    protected String postContentWithResult(String url, JSONArray array) {
        String result = null;
        if (array != null) {
            result = postContentWithResult(url, array.toString());
        }
        return result;
    }

    /**
     * A null object skips the request and returns null.
     */
    protected String postContentWithResult(String url, JSONObject obj) {
        String result = null;
        if (obj != null) {
            result = postContentWithResult(url, obj.toString());
        }
        return result;
    }

    /**
     * Called after the request is built and any body is attached, just before it runs; the default
     * does nothing. Callers in this class never pass additionalInfo.
     */
    protected void prepareRequest(HttpRequest request, String url, Object... additionalInfo) {

    };

    /**
     * Registers the URL with a null placeholder. The next GET, postContent or postContentForEntity
     * to that URL stores its response and replaces any earlier one.
     */
    protected final void rememberResponse(String url) {
        synchronized (responses) {
            responses.put(url, null);
        }
    }

    protected final void setCompressionFormat(String value) {
        compressionFormat = value;
    }

    /**
     * Request methods take complete URLs, so changing this only affects what getServerUrl returns.
     */
    protected final void setServerUrl(String value) {
        serverUrl = value;
    }

}
