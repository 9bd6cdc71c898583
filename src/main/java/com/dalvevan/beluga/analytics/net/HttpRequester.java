/*
 * Sends one GET or POST through Apache HttpClient, described by a RequestData the Builder fills
 * in, and wraps the response in HttpUtils.HttpRequestResult. Each request uses either a fresh
 * DefaultHttpClient or, when keep-alive is asked for, a KeepAliveHttpClient over a pooled
 * connection manager. That manager, its params and its scheme registry are static and created
 * lazily on first use. A background monitor thread sweeps the pool's expired and idle connections.
 * shutdown stops the monitor and discards the manager so the next pooled request builds a new one,
 * while the params and scheme registry are kept.
 */
package com.dalvevan.beluga.analytics.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequester {
  private static ClientConnectionManager connectionManager;
  private static IdleConnectionMonitorThread idleConnectionMonitor;
  private static HttpParams defaultParams;
  private static SchemeRegistry schemeRegistry;

  private final RequestData options;

  HttpRequester(RequestData requestData) {
    this.options = requestData;
  }

  /**
   * Initialize and get ClientConnectionManager instance
   * 
   * @return ClientConnectionManager instance
   */
  public static synchronized ClientConnectionManager getDefaultClientConnectionManager() {
    // Building a new manager also replaces the monitor thread, stopping any previous one, so an
    // old monitor does not keep watching a discarded pool.
    if (connectionManager == null) {

      HttpParams params = getDefaultHttpParams();
      SchemeRegistry schemeRegistry = getDefaultSchemeRegistry();

      // Thread-safe connection manager shared by keep-alive clients.
      ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
      if (idleConnectionMonitor != null) {
        idleConnectionMonitor.shutdown();
      }
      idleConnectionMonitor = new IdleConnectionMonitorThread(cm);
      idleConnectionMonitor.start();
      connectionManager = cm;
    }
    return connectionManager;
  }

  /**
   * Get default HTTP params
   * 
   * @return default HTTP params
   */
  public static HttpParams getDefaultHttpParams() {
    if (defaultParams == null) {
      HttpParams params = new BasicHttpParams();
      // Turn off stale checking.
      HttpConnectionParams.setStaleCheckingEnabled(params, false);

      // Set the timeout in milliseconds until a connection is established.
      HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);

      // Set the default socket timeout (SO_TIMEOUT)
      // in milliseconds which is the timeout for waiting for data.
      HttpConnectionParams.setSoTimeout(params, 60 * 1000);

      HttpConnectionParams.setSocketBufferSize(params, 8192);

      // Don't handle redirects -- return them to the caller.
      HttpClientParams.setRedirecting(params, false);

      HttpProtocolParams.setUseExpectContinue(params, false);

      // At most 4 pooled connections per host route; requests beyond that wait in the pool.
      ConnManagerParams.setMaxConnectionsPerRoute(params,
              new ConnPerRouteBean(4));

      defaultParams = params;
    }
    return defaultParams;
  }

  /**
   * Get default scheme registry
   * 
   * @return default scheme registry
   */
  public static SchemeRegistry getDefaultSchemeRegistry() {
    if (schemeRegistry == null) {
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      // http uses plain sockets on port 80; https goes through EasySSLSocketFactory on 443.
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
      // The local variable shadows the field, so the field is assigned explicitly. The return
      // after the block reads the field.
      HttpRequester.schemeRegistry = schemeRegistry;
    }
    return schemeRegistry;
  }

  /**
   * Shutdown active connections
   */
  public static void shutdown() {
    if (idleConnectionMonitor != null) {
      idleConnectionMonitor.shutdown();
    }

    if (connectionManager != null) {
      connectionManager.shutdown();
      // Clearing the field lets getDefaultClientConnectionManager build a fresh pool and monitor
      // on the next keep-alive request.
      connectionManager = null;
    }

  }

  public final HttpUtils.HttpRequestResult request() throws IOException {
    return request(false);
  }

  /**
   * useKeepAlive picks the pooled client, while options.keepAlive only sets the Connection header;
   * the two are independent.
   */
  public HttpUtils.HttpRequestResult request(boolean useKeepAlive) throws IOException {
    final HttpClient client;
    if (useKeepAlive) {
      client = new KeepAliveHttpClient(getDefaultClientConnectionManager(),
              getDefaultHttpParams());
    } else {
      client = new DefaultHttpClient();
    }
    // GET unless there is an entity or POST was asked for
    HttpRequestBase httpRequest;
    // Example: method "PUT" with no entity gives a GET, and any non-null entity forces a POST
    // whatever the method.
    if (options.entity == null && !"POST".equals(options.method)) {
      httpRequest = new HttpGet(options.url);
    } else {
      HttpPost post = new HttpPost(options.url);
      httpRequest = post;
      post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
      post.setEntity(options.entity);
    }

    if (options.headers != null && options.headers.length != 0) {
      for (Header header : options.headers) {
        httpRequest.addHeader(header);
      }
    }

    // The interceptor runs after the caller's headers but before Accept-Encoding and Connection
    // are set. A Connection header it adds is therefore overwritten below.
    if (options.interceptor != null) {
      this.options.interceptor.intercept(httpRequest);
    }

    httpRequest.addHeader("Accept-Encoding", "gzip");
    // True sends Keep-Alive; false asks the server to close.
    if (this.options.keepAlive) {
      httpRequest.setHeader("Connection", "Keep-Alive");
    } else {
      httpRequest.setHeader("Connection", "Close");
    }

    final HttpResponse response;
    try {
      // An OutOfMemoryError during execution is turned into an IOException, so callers see one
      // failure type; other runtime errors pass through unchanged.
      response = client.execute(httpRequest);
    } catch (OutOfMemoryError e) {
      throw new IOException(e.getMessage());
    }
    return new HttpUtils.HttpRequestResult(response);
  }

    public static class Builder {
        /**
         * Each Builder owns one RequestData, and build hands it on without copying. Builder calls
         * made after build therefore change that requester too.
         */
        private final RequestData options = new RequestData();

        public Builder(String url) {
            this.options.url = url;
        }

        public Builder Entity(HttpEntity entity) {
            this.options.entity = entity;
            return this;
        }

        public Builder Headers(Header[] headers) {
            this.options.headers = headers;
            return this;
        }

        public Builder InterceptRequest(InterceptRequest interceptor) {
            this.options.interceptor = interceptor;
            return this;
        }

        public Builder KeepAlive(boolean keepAlive) {
            this.options.keepAlive = keepAlive;
            return this;
        }

        /**
         * Only "POST" changes anything.
         */
        public Builder Method(String method) {
            this.options.method = method;
            return this;
        }

        public HttpRequester build() {
            return new HttpRequester(this.options);
        }
    }

    public static class IdleConnectionMonitorThread extends Thread
    {
      private final ClientConnectionManager connectionManager;
      private volatile boolean shutdownRequested;

      public IdleConnectionMonitorThread(ClientConnectionManager connectionManager)
      {
        this.connectionManager = connectionManager;
      }

      /**
       * Every 5 seconds, or sooner when shutdown notifies it, closes expired connections and any
       * idle for more than 15 seconds. An interrupt ends the loop silently.
       */
      @Override
      public void run()
      {
        try {
          while (!this.shutdownRequested)
            synchronized (this) {
              wait(5000L);

              this.connectionManager.closeExpiredConnections();

              this.connectionManager.closeIdleConnections(15L, TimeUnit.SECONDS);
            }
        }
        catch (InterruptedException ex) {
        }
      }

      /**
       * The volatile flag plus notifyAll wakes the waiting loop, so the thread finishes its
       * current sweep and exits without waiting out the 5 seconds.
       */
      public void shutdown() {
        this.shutdownRequested = true;
        synchronized (this) {
          notifyAll();
        }
      }
    }

    public interface InterceptRequest {
        void intercept(HttpRequestBase request);
    }
}
