package com.dalvevan.beluga.service;

import android.content.Context;

import com.dalvevan.beluga.SDKPlatform;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.Model;
import com.dalvevan.beluga.model.RequestParams;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.model.info.AdStore;
import com.dalvevan.beluga.net.PSHttpClient;
import com.dalvevan.beluga.net.Response;
import com.dalvevan.beluga.net.URLBuilder;
import com.dalvevan.beluga.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs the ads: the policy, whose "data" holds each type's spec under the type's number, then each
 * type's ads, a JSON array in "data". Each answer counts only with HTTP 200 and "status" 0. Every
 * type's outcome is stored before the listener hears syncSpecSuccessed.
 */
final class AsyncAdsSpecTask extends Thread {
    private static final String TAG = AsyncAdsSpecTask.class.getSimpleName();
    private static final int[] AD_TYPES = { 1, 2, 4 };

    private Context context;

    AsyncAdsSpecTask(Context context) {
        this.context = context;
    }

    /**
     * The answer's "data", or null when the request or its answer failed.
     */
    private Object requestData(String url, int adType) {
        try {
            url = new URLBuilder(url, new RequestParams(context, adType).getParams()).getRequestUrl();
            LogHelper.i(TAG, "request : " + url);
            Response response = new PSHttpClient().get(url);
            if (response != null && response.getStatusCode() == 200) {
                JSONObject json = new JSONObject(response.getContent());
                if (json.optInt("status", -1) == 0) {
                    return json.opt("data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        AdListener listener = AdManager.getAdListener();
        Object policy = requestData(SDKPlatform.SERVERURL_GET_STRATEGY, 0);
        if (!(policy instanceof JSONObject)) {
            if (listener != null) {
                listener.syncSpecFailed("sync ad spec failed .");
            }
            return;
        }
        for (int adType : AD_TYPES) {
            AdStore adStore = new AdStore(context, adType);
            JSONObject spec = ((JSONObject) policy).optJSONObject(String.valueOf(adType));
            adStore.setSpec(spec == null ? null : spec.toString());
            Object adInfos = requestData(SDKPlatform.SERVERURL_GET_ADSINFOS, adType);
            if (adInfos instanceof JSONArray) {
                adStore.setAdInfos(adInfos.toString());
                if (listener != null) {
                    listener.syncAdInfoSuccessed(adType, Model.AdType.getTag(adType) + " sync ad info successed .");
                }
            } else {
                // Ads from an earlier sync are not shown once the server has failed.
                adStore.setAdInfos(null);
                if (listener != null) {
                    listener.syncAdInfoFailed(adType, Model.AdType.getTag(adType) + " sync ad info failed .");
                }
            }
        }
        if (listener != null) {
            listener.syncSpecSuccessed("sync ad spec successed .");
        }
    }
}
