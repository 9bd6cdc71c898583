/*
 * Builds the query name/value pairs sent with the ad requests and tracks. getParams reads the user
 * config from AdManager and the host app's and device's details on each call, so the values are
 * those current at call time. getTrackParams starts from that same list and adds the action and
 * the promoted package at its end.
 */
package com.dalvevan.beluga.model;

import android.content.Context;
import android.os.Build;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.DroidHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The local params sent with each ad request and track: the user config's ids, the ad type, the
 * host app and the device.
 */
public class RequestParams {

    private Context context;
    private int adType;

    public RequestParams(Context context, int adType) {
        this.context = context;
        this.adType = adType;
    }

    public ArrayList getParams() {
        // The config is read here rather than in the constructor, so a config set later through
        // AdManager.setUserConfig still applies.
        UserConfig userConfig = AdManager.getUserConfig();
        // Each call returns a new list, so getTrackParams can append to it without changing a list
        // handed out earlier.
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("pid", userConfig.getPublisherId()));
        params.add(new BasicNameValuePair("appid", userConfig.getAppId()));
        // AsyncAdsSpecTask passes 0 here for the policy request, and 1, 2 or 4 for each type's
        // ads.
        params.add(new BasicNameValuePair("type", String.valueOf(adType)));
        params.add(new BasicNameValuePair("pn", ApkUtil.getPackageName(context)));
        params.add(new BasicNameValuePair("vc", String.valueOf(ApkUtil.getVersionCode(context))));
        params.add(new BasicNameValuePair("sdkv", SDKPlatform.VERSION));
        params.add(new BasicNameValuePair("aid", DroidHelper.getAndroidId(context)));
        params.add(new BasicNameValuePair("lang", DroidHelper.getLanguage(context)));
        params.add(new BasicNameValuePair("cc", DroidHelper.getCountry(context)));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("osv", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("nt", String.valueOf(DroidHelper.getNetworkType(context))));
        return params;
    }

    /**
     * The params plus the track action (1 impression, 2 click, 3 install) and the promoted package.
     */
    public ArrayList getTrackParams(int action, String packageName) {
        // The order is kept: every base param comes first, then "action" and "ppn".
        ArrayList params = getParams();
        params.add(new BasicNameValuePair("action", String.valueOf(action)));
        params.add(new BasicNameValuePair("ppn", packageName));
        return params;
    }
}
