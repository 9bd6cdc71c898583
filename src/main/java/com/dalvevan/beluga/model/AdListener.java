package com.dalvevan.beluga.model;

/**
 * Callbacks of the ad SDK: the policy and ads syncs started by BelugaBoost.requestAds, and the
 * showing of each ad type. They may arrive on any thread.
 */
public interface AdListener {

    void syncSpecSuccessed(String message);

    void syncSpecFailed(String message);

    void syncAdInfoSuccessed(int adType, String message);

    void syncAdInfoFailed(int adType, String message);

    void showAdsSuccessed(int adType, String message);

    void showAdsFailed(int adType, String message);
}
