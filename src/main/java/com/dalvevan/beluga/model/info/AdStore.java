package com.dalvevan.beluga.model.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvevan.beluga.model.spec.PushNotificationSpec;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * The policy and the ads of one ad type as requestAds stored them, in the "ads" preferences: the
 * spec as a JSON object under "spec_" and the ads as a JSON array under "adinfos_" and the type.
 */
public class AdStore {

    private Context context;
    private int adType;

    public AdStore(Context context, int adType) {
        this.context = context;
        this.adType = adType;
    }

    private String getString(String key) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "ads");
        return preferences == null ? null : preferences.getString(key + adType, null);
    }

    /**
     * A null value removes the key.
     */
    private boolean putString(String key, String value) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "ads");
        return preferences != null && preferences.edit().putString(key + adType, value).commit();
    }

    public boolean isSpecExist() {
        return !TextUtils.isEmpty(getString("spec_"));
    }

    /**
     * A SplashWindowSpec or a PushNotificationSpec; null for other types or when none is stored.
     */
    public Object getSpec() {
        try {
            JSONObject json = new JSONObject(getString("spec_"));
            switch (adType) {
                case 1:
                    return new SplashWindowSpec(json);
                case 2:
                    return new PushNotificationSpec(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean setSpec(String spec) {
        return putString("spec_", spec);
    }

    /**
     * The stored ads as a JSON array, or null.
     */
    public String getAdInfos() {
        return getString("adinfos_");
    }

    public boolean setAdInfos(String adInfos) {
        return putString("adinfos_", adInfos);
    }

    /**
     * One of the stored ads whose promoted package is not installed, picked at random; null when
     * there is none.
     */
    public AdInfo selectAd() {
        ArrayList adInfos = AdManager.getAvailableAdInfos(adType, getAdInfos());
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }
        return (AdInfo) adInfos.get(new Random().nextInt(adInfos.size()));
    }
}
