/*
 * Supplies one row per entry of the activity's adInfos, reusing recycled rows when given. Each row
 * gets an alternating background, a placeholder icon that CachedImageView replaces from the ad's
 * icon URL, an arrow, title and description. It also sends an impression event unless
 * trackedPackages already holds the ad's package. An exception while building a row is printed,
 * and the view is returned as it stands, possibly null.
 */
package com.dalvevan.beluga.hotapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevan.beluga.model.info.HotAppsAdInfo;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;
import com.dalvevan.beluga.view.CachedImageView;

import java.io.InputStream;

final class HotAppsAdapter extends BaseAdapter {

	final HotAppsActivity activity;

	HotAppsAdapter(HotAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Reads the activity's list on each call instead of holding its own copy.
		return this.activity.adInfos.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.activity.adInfos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LogHelper.d(HotAppsActivity.TAG, "position : " + position);
		LogHelper.d(HotAppsActivity.TAG, "converView is null : " + (convertView == null));
		View result = null;
		try {
			if (convertView == null) {
				// The layout is looked up by name through ResourceUtil; attachToRoot false leaves
				// adding the row to the ListView.
				result = LayoutInflater.from(activity).inflate(ResourceUtil.findLayoutIdByName(this.activity, "hotapps_item"), parent, false);
			} else {
				result = convertView;
			}

			// Odd positions get a light grey background; even ones, perhaps recycled from an odd
			// row, none.
			if (position % 2 == 1) {
				result.setBackgroundColor(Color.parseColor("#F3F3F3"));
			} else {
				result.setBackgroundColor(Color.TRANSPARENT);
			}

			// A cast failure here is caught below, and the row is returned without this ad's data.
			final HotAppsAdInfo info = (HotAppsAdInfo) this.activity.adInfos.get(position);

			CachedImageView iconImage = (CachedImageView) result.findViewById(ResourceUtil.findViewIdByName(this.activity, "iv_icon"));
			TextView titleText = (TextView) result.findViewById(ResourceUtil.findViewIdByName(this.activity, "tv_title"));
			TextView desText = (TextView) result.findViewById(ResourceUtil.findViewIdByName(this.activity, "tv_des"));
			ImageView arrowImage = (ImageView) result.findViewById(ResourceUtil.findViewIdByName(this.activity, "iv_arrow"));

			LogHelper.d(HotAppsActivity.TAG, "icon url : " + info.getIconUrl());

			Bitmap bitmap = null;
			try {
				// The placeholder is set before startLoadImage, so a recycled row does not keep
				// the previous ad's icon while the new one loads.
				InputStream loading = this.activity.getAssets().open("hotapps_loading.png");
				bitmap = BitmapFactory.decodeStream(loading);
				loading.close();
				iconImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			iconImage.startLoadImage(info.getIconUrl());

			try {
				InputStream arrow = this.activity.getAssets().open("hotapps_arrow.png");
				bitmap = BitmapFactory.decodeStream(arrow);
				arrow.close();
				arrowImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			titleText.setText(info.getTitle());
			desText.setText(info.getDescription());

			// The map is filled only when a track succeeds, so a row shown again before the
			// response arrives, or after a failure, sends the impression again.
			if (!this.activity.trackedPackages.containsKey(info.getPromotePackageName())) {
				TrackerHelper.dispatchEvent(activity, info.getImpresseionUrl(), info.getPromotePackageName(), 4, TrackerHelper.ACTION_IMPRESSTION,
						new HotAppsTrackListener(this));
				LogHelper.d(HotAppsActivity.TAG, "dispatch impression event . url : " + info.getImpresseionUrl() + " , packagename: " + info.getPromotePackageName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
