package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

/**
 * A push notification ad: the notification's title and text, and its icon's URL.
 */
public class PushNotificationAdInfo extends AdInfo {

    private String title;
    private String description;
    private String iconUrl;

    PushNotificationAdInfo(JSONObject json) {
        super(json);
        title = json.optString("title");
        description = json.optString("description");
        iconUrl = json.optString("icon_url");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
