/*
 * Passes page-load progress to the activity's title-bar progress bar, scaling WebView's 0–100 to
 * the window's 0–10000; for example, 45 becomes 4500.
 */
package com.dalvevan.beluga.hotapps;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvevan.beluga.util.LogHelper;

final class HotAppsWebChromeClient extends WebChromeClient {

	private HotAppsActivity activity;

	HotAppsWebChromeClient(HotAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		activity.setProgress(progress * 100);
		LogHelper.d(HotAppsActivity.TAG,"new progress:" + progress);
	}
}
