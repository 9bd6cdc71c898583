package com.dalvevan.beluga.model.info;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.view.splashwindow.Content;

import org.json.JSONObject;

/**
 * A splash window ad: its image and skip button URLs, its layout (0 bottom, 1 center, 2 full
 * screen, 3 float), content type (2 is a GIF), display time in milliseconds (-1 keeps it up) and,
 * for a GIF, its width.
 */
public class SplashWindowAdInfo extends AdInfo {

    private String imageUrl;
    private String skipImageUrl;
    private int layoutType;
    private int contentType;
    private long displayTime;
    private int contentWidth;

    SplashWindowAdInfo(JSONObject json) {
        super(json);
        imageUrl = json.optString("image_url");
        skipImageUrl = json.optString("skip_image_url");
        layoutType = json.optInt("layout_type");
        contentType = json.optInt("content_type");
        displayTime = json.optLong("display_time", -1);
        contentWidth = json.optInt("content_width");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSkipImageUrl() {
        return skipImageUrl;
    }

    /**
     * The content to show, read from the images' files in the cache.
     */
    public Content asContent() {
        Content content = new Content();
        content.imagePath = CacheFileHelper.getCacheFileAbsolutePath(imageUrl);
        content.skipImagePath = CacheFileHelper.getCacheFileAbsolutePath(skipImageUrl);
        content.layoutType = layoutType;
        content.contentType = contentType;
        content.displayTime = displayTime;
        content.contentWidth = contentWidth;
        return content;
    }
}
