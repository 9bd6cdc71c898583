package com.dalvevan.beluga.model;

/**
 * The host app's settings: its publisher and app ids sent with each request, whether the splash
 * window and the push notification show at all, and test mode, in which no track event is sent.
 */
public class UserConfig {

    private String publisherId;
    private String appId;
    private boolean openSplashWindow;
    private boolean openPushNotification;
    private boolean testMode;

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isOpenSplashWindow() {
        return openSplashWindow;
    }

    public void setOpenSplashWindow(boolean openSplashWindow) {
        this.openSplashWindow = openSplashWindow;
    }

    public boolean isOpenPushNotification() {
        return openPushNotification;
    }

    public void setOpenPushNotification(boolean openPushNotification) {
        this.openPushNotification = openPushNotification;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
