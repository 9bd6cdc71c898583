package com.dalvevan.beluga.analytics.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * RequestData holds information about a request prior to execution.
 */
final class RequestData {

	/**
	 * Starts false, so every newly built request asks the server to close the connection.
	 */
	boolean keepAlive = false;

	String url;

	Header[] headers;

	String method;

	HttpEntity entity;

	HttpRequester.InterceptRequest interceptor;

	RequestData() {
	}
}
