package com.dalvevan.beluga.model.info;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One ad from the ad server: its id, the package it promotes, the URL it opens, and the URLs that
 * track its clicks and impressions.
 */
public class AdInfo implements Serializable {

    private String id;
    private String promotePackageName;
    private String targetUrl;
    private String clickUrl;
    private String impressionUrl;

    AdInfo(JSONObject json) {
        id = json.optString("id");
        promotePackageName = json.optString("package_name");
        targetUrl = json.optString("target_url");
        clickUrl = json.optString("click_url");
        impressionUrl = json.optString("impression_url");
    }

    public String getId() {
        return id;
    }

    public String getPromotePackageName() {
        return promotePackageName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpresseionUrl() {
        return impressionUrl;
    }
}
