package com.dalvevan.beluga.service;

import android.content.Context;
import android.os.Handler;

import com.dalvevan.beluga.model.info.AdManager;

/**
 * The SDK's entry: requests the ads and sends MainHandler the messages that show them. Build it on
 * the main thread, whose looper runs the handler.
 */
public class BelugaBoost {

    Context context;

    private Handler handler;

    public BelugaBoost(Context context) {
        this.context = context;
        this.handler = new MainHandler(this);
    }

    /**
     * Fetches the policy and the ads on a thread of their own; the AdListener hears the outcome.
     */
    public void requestAds() {
        new AsyncAdsSpecTask(context).start();
    }

    public void showAds() {
        handler.sendEmptyMessage(1);
    }

    void startShowAds() {
        showSplashWindow();
        showPushNotification();
    }

    public void showSplashWindow() {
        if (AdManager.getUserConfig().isOpenSplashWindow()) {
            handler.sendEmptyMessage(2);
        }
    }

    public void showPushNotification() {
        if (AdManager.getUserConfig().isOpenPushNotification()) {
            handler.sendEmptyMessage(3);
        }
    }

    public void showHotApps() {
        handler.sendEmptyMessage(4);
    }
}
