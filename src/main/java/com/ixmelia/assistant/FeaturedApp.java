/*
 * Gson model of one featured entry; the SerializedName alternates let one field read several JSON
 * key spellings, so "imageUrl", "large_image_url" or "largeImageUrl" all fill imageUrl. Only the
 * name, icon, description, image URL and app id have getters.
 */
package com.ixmelia.assistant;

import com.google.gson.annotations.SerializedName;

public class FeaturedApp {

    private int id;
    private String title;
    private String description;

    @SerializedName(value = "imageUrl", alternate = {"large_image_url", "largeImageUrl"})
    private String imageUrl;

    /**
     * Stays 0 when no app id key is present.
     */
    @SerializedName(value = "appId", alternate = {"app_id"})
    private int appId;

    @SerializedName(value = "appName", alternate = {"name"})
    private String appName;

    @SerializedName(value = "appIcon", alternate = {"icon"})
    private String appIcon;
    private double rating;
    private int downloads;
    private int sortOrder;
    private boolean isActive;

    public final String getAppName() {
        return appName;
    }

    public final String getAppIcon() {
        return appIcon;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final int getAppId() {
        return appId;
    }
}
