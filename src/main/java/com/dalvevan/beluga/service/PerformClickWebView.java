package com.dalvevan.beluga.service;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView whose TAG WebViewLogClient and WebChromeLogClient log under.
 */
final class PerformClickWebView extends WebView {
    static final String TAG = PerformClickWebView.class.getSimpleName();

    PerformClickWebView(Context context) {
        super(context);
    }
}
