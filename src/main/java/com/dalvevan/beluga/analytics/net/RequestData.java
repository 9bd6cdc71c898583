package com.dalvevan.beluga.analytics.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * RequestData holds information about a request prior to execution.
 */
final class RequestData {

	/**
	 * Starts false, so every newly built request begins as not cancelled.
	 */
	boolean cancelled = false;

	String url;

	Header[] headers;

	String body;

	HttpEntity entity;

	HttpRequester.InterceptRequest interceptor;

	RequestData() {
	}
}
