package com.dalvevan.beluga.model.info;

import android.content.Context;

import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.spec.SplashWindowSpec;
import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.PreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide state of the ad SDK: the application context, the host's listener and user config,
 * and the rules shared by the ad types.
 */
public class AdManager {

    private static Context context;
    private static AdListener adListener;
    private static UserConfig userConfig = new UserConfig();
    private static boolean enablePushVibrate = true;

    public static void initialize(Context context) {
        AdManager.context = context.getApplicationContext();
    }

    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static UserConfig getUserConfig() {
        return userConfig;
    }

    public static void setUserConfig(UserConfig config) {
        userConfig = config;
    }

    public static boolean isTestMode() {
        return userConfig.isTestMode();
    }

    public static boolean isEnablePushVibrate() {
        return enablePushVibrate;
    }

    public static void dispatchShowAdsSuccessedMessage(int adType, String message) {
        if (adListener != null) {
            adListener.showAdsSuccessed(adType, message);
        }
    }

    public static void dispatchShowAdsFailedMessage(int adType, String message) {
        if (adListener != null) {
            adListener.showAdsFailed(adType, message);
        }
    }

    /**
     * True while the splash window has shown fewer times today than the policy allows.
     */
    public static boolean isNeedToShowSplashWindow(SplashWindowSpec spec) {
        return spec != null && PreferencesHelper.getShowTimes(context, 1) < spec.getTimes();
    }

    /**
     * The ads of the type in a JSON array, less those whose promoted package is installed. Null for
     * an unknown type or input that is not such an array.
     */
    public static ArrayList getAvailableAdInfos(int adType, String adInfos) {
        ArrayList result = new ArrayList();
        try {
            JSONArray array = new JSONArray(adInfos);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AdInfo adInfo;
                switch (adType) {
                    case 1:
                        adInfo = new SplashWindowAdInfo(json);
                        break;
                    case 2:
                        adInfo = new PushNotificationAdInfo(json);
                        break;
                    case 4:
                        adInfo = new HotAppsAdInfo(json);
                        break;
                    default:
                        return null;
                }
                if (!ApkUtil.isInstalled(context, adInfo.getPromotePackageName())) {
                    result.add(adInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
