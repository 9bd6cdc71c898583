package com.dalvevan.beluga.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the package-added broadcast and reports the install of the added package.
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TrackerHelper.trackInstall(context, intent.getData().getSchemeSpecificPart());
	}
}
