/*
 * Gathers device, network, location and app facts into a process-wide singleton and serialises
 * them as a flat JSON object with short keys. initialize must run before getInstance, which throws
 * otherwise. Later initialize calls are ignored, so the values reflect the Context and device
 * state at the first call. The constructor collects everything up front and nothing refreshes it,
 * so values such as network type or location stay as first read. The app id and channel come from
 * manifest meta-data, with ANDROID_MARKET as the fallback channel.
 */
package com.dalvevan.beluga.analytics.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.dalvevan.beluga.util.ApkUtil;
import com.dalvevan.beluga.util.DroidHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.analytics.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalParams {

    private static final String TAG = LocalParams.class.getSimpleName();
    private static LocalParams instance;
    private String uniqueId; // 设备唯一号。使用设备 AndroidId 的 md5 值。
    private String appId;
    private String channel; // 发布渠道
    private String country; // 设备所在国家
    private String cpu;
    private String deviceId; // 设备id
    private String language; // 设备所使用语言
    private double latitude = 0; // 设备当前经纬度
    private double longitude = 0; // 设备当前经纬度
    private String model; // 设备型号
    private int networkType; // 设备所使用网络类型
    private String networkOperator;
    private String os = "Android"; // 平台
    private String osVersion; // 系统版本号
    private String packageName; // 包名
    private int versionCode; // 版本code
    private String versionName; // 版本名称
    private String sdkVersion = "1.0.3";
    private String resolution;

    /**
     * Kept for the life of the singleton, but only the constructor reads it.
     */
    private Context context;

    private LocalParams(Context context) {
        this.context = context;
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        // With a null Context only osVersion, model and the field defaults are set. Every other
        // field stays null or zero and is serialised that way.
        if (this.context != null) {
            uniqueId = SecurityUtil.md5String(DroidHelper.getAndroidId(this.context));
            networkType = DroidHelper.getNetworkType(this.context);
            networkOperator = DroidHelper.getNetworkOperator(this.context);
            country = DroidHelper.getCountry(this.context);
            language = DroidHelper.getLanguage(this.context);
            packageName = ApkUtil.getPackageName(this.context);
            versionName = ApkUtil.getVersionName(this.context);
            versionCode = ApkUtil.getVersionCode(this.context);

            // Latitude and longitude stay 0 when no location is returned.
            Location location = DroidHelper.getLocationInfo(this.context);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            resolution = DroidHelper.getResolution(this.context, true);
            deviceId = DroidHelper.getDeviceId(this.context);
            cpu = DroidHelper.getCpu();


            // Any exception here falls back to the default channel, including the one thrown when
            // metaData is null because the manifest declares no meta-data. In that case appId is
            // left null.
            try {
                ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                appId = ai.metaData.getString("BELUGA_APPID");
                channel = ai.metaData.getString("BELUGA_CHANNEL");
                LogHelper.i(TAG, "channel set in manifest.xml : " + channel);
                // An empty or absent BELUGA_CHANNEL entry gets the same default as the exception
                // path, so channel is never empty once a Context was given.
                if (TextUtils.isEmpty(channel)) {
                    LogHelper.i(TAG, "channel set in manifest.xml is null .");
                    LogHelper.i(TAG, "use default channel : ANDROID_MARKET");
                    channel = "ANDROID_MARKET";
                }
                LogHelper.d(TAG, "app id : " + appId);
                LogHelper.d(TAG, "channel : " + channel);
            } catch (Exception e) {
                LogHelper.i(TAG, "read channel from manifest.xml exception .");
                LogHelper.i(TAG, "use default channel : ANDROID_MARKET");
                channel = "ANDROID_MARKET";
                e.printStackTrace();
            }
        }
    }


    public static LocalParams getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initialize must be call before .");
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; the Context passed on later calls is not used.
     */
    public static void initialize(Context context) {
        LogHelper.i(TAG, "initialize ...");
        if (instance == null) {
            instance = new LocalParams(context);
        }
    }


    /**
     * lat, lon, nt and appvc are written as strings, so a receiver sees "0.0" rather than 0 when
     * there is no location.
     */
    public JSONObject asJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isu", uniqueId);
            jsonObject.put("app_id", appId);
            jsonObject.put("chn", channel);
            jsonObject.put("cc", country);
            jsonObject.put("cpu", cpu);
            jsonObject.put("did", deviceId);
            jsonObject.put("lang", language);
            jsonObject.put("lat", String.valueOf(latitude));
            jsonObject.put("lon", String.valueOf(longitude));
            jsonObject.put("model", model);
            jsonObject.put("no", networkOperator);
            jsonObject.put("nt", String.valueOf(networkType));
            jsonObject.put("os", os);
            jsonObject.put("osv", osVersion);
            jsonObject.put("pn", packageName);
            jsonObject.put("appvn", versionName);
            jsonObject.put("appvc", String.valueOf(versionCode));
            jsonObject.put("sdkv", sdkVersion);
            jsonObject.put("res", resolution);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String asString() {
        JSONObject jsonObject = asJsonObject();
        return jsonObject == null ? null : jsonObject.toString();
    }
}
