/*
 * Opens the tapped ad's link with an ACTION_VIEW intent. In test mode the ad's target URL is
 * opened as is. Otherwise a click is recorded through TrackerHelper, and the ad's click URL, with
 * local parameters for a click event appended, is opened instead.
 */
package com.dalvevan.beluga.hotapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.HotAppsAdInfo;
import com.dalvevan.beluga.tracker.Event;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

final class HotAppsItemClickListener implements OnItemClickListener {

	private HotAppsActivity activity;

	HotAppsItemClickListener(HotAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Ignores a tap past the end of the list, for example position 3 when the list holds 3
		// ads.
		if ((this.activity.adInfos == null) || (position > this.activity.adInfos.size() - 1)) {
			return;
		}

		final HotAppsAdInfo info = (HotAppsAdInfo) this.activity.adInfos.get(position);
		if (info == null) {
			return;
		}

		String url = info.getTargetUrl();

		if (!AdManager.isTestMode()) {
			// Add event
			boolean successed = TrackerHelper.addClickEvent(this.activity, info.getPromotePackageName(), 4);

			LogHelper.d(HotAppsActivity.TAG, "save click event adId: " + info.getId() + " , packageName : " + info.getPromotePackageName() + " , successed : " + successed);

			// Build the click url with local params
			url = info.getClickUrl();
			Event event = new Event(info.getPromotePackageName(), 4);
			event.action = TrackerHelper.ACTION_CLICK;
			url = TrackerHelper.appendLocalParams(activity, url, event);

		}

		try {
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			this.activity.startActivity(intent);

		} catch (Exception e) {
			// If no app handles the URL, the error is only printed and the tap does nothing.
			e.printStackTrace();
		}

	}
}
