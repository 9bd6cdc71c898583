/*
 * Shows the activity's title-bar progress indicators while a page loads and hides them when it
 * finishes. Links followed inside the page open through an ACTION_VIEW intent in a new task
 * instead of loading in the WebView.
 */
package com.dalvevan.beluga.hotapps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HotAppsWebViewClient extends WebViewClient {

	private HotAppsActivity activity;
	
	HotAppsWebViewClient(HotAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		activity.setProgressBarIndeterminateVisibility(false);
		activity.setProgressBarVisibility(false);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
		super.onPageStarted(view, url, bitmap);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarVisibility(true);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true keeps the WebView from loading the URL itself, even when starting the
		// activity failed.
		return true;
	}

}
