/*
 * Receives the result of an impression track started by HotAppsAdapter. Only a success adds the
 * event's package to trackedPackages; a failure is logged, so the impression is sent again later.
 */
package com.dalvevan.beluga.hotapps;

import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackThread;
import com.dalvevan.beluga.util.LogHelper;

final class HotAppsTrackListener implements TrackThread.TrackStateListener {
	private HotAppsAdapter adapter;
	
	HotAppsTrackListener(HotAppsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onTrackFailed(String url, Event event) {
		LogHelper.d(HotAppsActivity.TAG, "track failed , url: " + url);
	}

	@Override
	public void onTrackSuccessed(String url, String redirectUrl, Event event) {
		LogHelper.d(HotAppsActivity.TAG, "track successed , url: " + url);
		this.adapter.activity.trackedPackages.put(event.packageName, event.packageName);
	}
}
