package com.dalvevan.beluga.model;

/**
 * Names of the SDK's ad types: 1 splash window, 2 push notification, 4 hot apps.
 */
public class Model {

    public static class AdType {

        public static String getTag(int adType) {
            switch (adType) {
                case 1:
                    return "SplashWindow";
                case 2:
                    return "PushNotification";
                case 4:
                    return "HotApps";
                default:
                    return "Unknown";
            }
        }
    }
}
