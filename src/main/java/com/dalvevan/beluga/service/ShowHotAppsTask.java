/*
 * Opens the hot apps list off the main thread. It first checks that requestAds has stored a spec
 * for type 4; if not, it reports the failure through AdManager's listener. Otherwise it starts
 * HotAppsActivity with the stored ads as a raw JSON array string.
 */
package com.dalvevan.beluga.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalvevan.beluga.hotapps.HotAppsActivity;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.util.LogHelper;

/**
 * Opens the hot apps list: HotAppsActivity with type TYPE_API and the stored hot-apps ads.
 */
public class ShowHotAppsTask extends AsyncTask<Void, Void, Void> {
    static final String TAG = ShowHotAppsTask.class.getSimpleName();

    Context context = null;

    private AdStore adStore;

    public ShowHotAppsTask(Context context) {
        this.context = context;
        this.adStore = new AdStore(context, 4);
    }

    @Override
    protected Void doInBackground(Void... arg) {
        LogHelper.i(TAG, "[doInBackground]");
        // AsyncAdsSpecTask stores a null spec when the policy has no entry for type 4, so this
        // check fails both before any sync and after such a policy.
        if (!adStore.isSpecExist()) {
            String failedMsg = Model.AdType.getTag(4)
                    + " no ad spec , please call requestAds first .";
            LogHelper.i(TAG, failedMsg);
            AdManager.dispatchShowAdsFailedMessage(4, failedMsg);
            return null;
        }
        Intent intent = new Intent(context, HotAppsActivity.class);
        intent.putExtra(HotAppsActivity.KEY_TYPE, HotAppsActivity.TYPE_API);
        // This can be null after a failed ads sync, since the sync then clears the stored ads.
        intent.putExtra("ha_adinfo", adStore.getAdInfos());
        // The context need not be an Activity, and starting one from another context needs this
        // flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return null;
    }
}
