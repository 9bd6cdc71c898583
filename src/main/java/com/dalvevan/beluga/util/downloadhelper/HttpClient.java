package com.dalvevan.beluga.util.downloadhelper;

import com.dalvevan.beluga.analytics.net.EasySSLSocketFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of WebServiceClient: 20-second timeouts, the given user agent, and with
 * useDummySSL an https scheme that trusts any certificate. Requests fail on a thread whose
 * threadBlocked value is true (ThreadHttpBlockInterceptor).
 */
public final class HttpClient extends DefaultHttpClient {

	private static final int TIMEOUT = 20 * 1000;

	/**
	 * per-thread block, read by ThreadHttpBlockInterceptor.
	 */
	static final ThreadLocal<Boolean> threadBlocked = new ThreadLocal<Boolean>();

	private HttpClient(SchemeRegistry schemeRegistry, HttpParams params) {

		super(new ThreadSafeClientConnManager(params, schemeRegistry), params);

		addRequestInterceptor(new ThreadHttpBlockInterceptor());
	}

	public static HttpClient newInstance(String userAgent, boolean useDummySSL) {

		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		if (userAgent != null) {

			HttpProtocolParams.setUserAgent(params, userAgent);
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				useDummySSL ? new EasySSLSocketFactory() : SSLSocketFactory
						.getSocketFactory(), 443));

		return new HttpClient(schemeRegistry, params);
	}
}
