package com.dalvevan.beluga.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.PushNotificationAdInfo;
import com.dalvevan.beluga.tracker.TrackerHelper;
import com.dalvevan.beluga.util.LogHelper;

/**
 * Opened by a tap on the push notification, with the ad in the extra "pn_adinfo": records the
 * click, sends the click track, opens the ad's URL and finishes.
 */
public class PushAdsActivity extends Activity {
    static final String TAG = PushAdsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Object info = extras == null ? null : extras.get("pn_adinfo");
        if (info instanceof PushNotificationAdInfo) {
            PushNotificationAdInfo adInfo = (PushNotificationAdInfo) info;
            LogHelper.i(TAG, "click url : " + adInfo.getClickUrl());
            // In test mode no click is recorded; dispatchEvent drops the track itself.
            if (!AdManager.isTestMode()) {
                TrackerHelper.addClickEvent(this, adInfo.getPromotePackageName(), 2);
            }
            TrackerHelper.dispatchEvent(this, adInfo.getClickUrl(), adInfo.getPromotePackageName(), 2,
                    TrackerHelper.ACTION_CLICK);
            // A null URL, or no app to handle it, is swallowed by the catch.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getTargetUrl())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
