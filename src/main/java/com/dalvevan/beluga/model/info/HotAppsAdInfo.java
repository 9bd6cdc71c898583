package com.dalvevan.beluga.model.info;

import org.json.JSONObject;

/**
 * A hot apps ad: a row of the list with its title, text and icon URL.
 */
public class HotAppsAdInfo extends AdInfo {

    private String title;
    private String description;
    private String iconUrl;

    HotAppsAdInfo(JSONObject json) {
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
