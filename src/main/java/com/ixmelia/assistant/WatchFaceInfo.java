/*
 * Watch-face catalog record whose getters smooth over missing or alternate backend fields. List
 * getters never return null, and the price falls back between two fields. The redeem cost can be
 * derived from the price, and the preview picks the screenshot or the icon. GT compatibility is
 * judged from the compatible models together with watchShape.
 */
package com.ixmelia.assistant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WatchFaceInfo {
    private String accessType;

    // ===== 商业化字段 =====
    private boolean allowMixedPayment;
    private boolean allowPointsRedeem;
    private double appPrice;

    private String author;
    private String authorEmail;

    // ===== 业务字段 =====
    private List<WatchFaceDeviceModel> compatibleModels;

    private String createdAt;
    private String description;
    private int downloads;
    private boolean fullRedeemOnly;
    private String icon;

    private int id;

    /**
     * Gson fills this field from either the camelCase or the snake_case key.
     */
    @SerializedName(value = "largeImageUrl", alternate = {"large_image_url"})
    private String largeImageUrl;

    private String name;
    private String originType;
    private long packageSize;
    private String packageUrl;

    // ===== 价格逻辑 =====
    private double price;
    private int redeemPointsCost;

    // ===== 展示字段 =====
    private List<String> screenshots;

    private String status;
    private String updatedAt;
    private String version;

    private String watchShape;

    public final String getAuthor() {
        return this.author;
    }

    public final String getAuthorEmail() {
        return this.authorEmail;
    }

    /** 兼容设备列表，后端缺省时返回空数组 */
    public final List getCompatibleModels() {
        List<WatchFaceDeviceModel> models = this.compatibleModels;
        // A new empty list is created on each call, so adding to it does not change this object. A
        // non-null list is returned by reference.
        return models == null ? new ArrayList<>() : models;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getDownloads() {
        return this.downloads;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLargeImageUrl() {
        return this.largeImageUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOriginType() {
        return this.originType;
    }

    public final long getPackageSize() {
        return this.packageSize;
    }

    /** 预览图：优先第一张截图，否则使用图标 */
    public final String getPreviewImage() {
        // Only the first entry is checked: it must be non-null and non-empty. For example, [null,
        // b] returns the icon, not b.
        List screenshots = getScreenshots();
        if (!screenshots.isEmpty()) {
            Object first = screenshots.get(0);
            if (first != null && !((String) first).isEmpty()) {
                return (String) screenshots.get(0);
            }
        }
        return this.icon;
    }

    /**
     * 兼容 price / appPrice
     */
    public final double getPrice() {
        double price = this.price;
        // A price of 0 or less defers to appPrice; price 0 with appPrice 6.0 gives 6.0.
        return price > 0 ? price : this.appPrice;
    }

    /**
     * 积分抵扣计算
     */
    public final int getRedeemPointsCost() {
        // A positive stored cost wins. Otherwise, with redeem allowed and a positive price, the
        // cost is the price divided by 0.12, rounded up, and at least 1. For example, price 1.0
        // gives 8.33, so 9 points.
        int cost = this.redeemPointsCost;
        if (cost > 0) return cost;

        if (this.allowPointsRedeem && getPrice() > 0) {
            return Math.max(1, (int) Math.ceil(getPrice() / 0.12));
        }
        return 0;
    }

    /** 兼容截图字段，后端缺省时返回空数组 */
    public final List getScreenshots() {
        List<String> screenshots = this.screenshots;
        return screenshots == null ? new ArrayList<>() : screenshots;
    }

    public final String getVersion() {
        return this.version;
    }

    public final boolean isAllowPointsRedeem() {
        return this.allowPointsRedeem;
    }

    /** 兼容 GT 设备或圆形表盘判断 */
    public final boolean hasGtCompatibility() {
        // A model whose lower-cased code starts with gt, whose name contains gt, or whose series
        // equals gt returns true. Null models and null fields count as empty strings.
        for (WatchFaceDeviceModel model : (List<WatchFaceDeviceModel>) getCompatibleModels()) {
            String code = model == null || model.getCode() == null
                    ? "" : model.getCode().toLowerCase();

            String name = model == null || model.getName() == null
                    ? "" : model.getName().toLowerCase();

            String series = model == null || model.getSeries() == null
                    ? "" : model.getSeries().toLowerCase();

            if (code.startsWith("gt") || name.contains("gt") || "gt".equals(series)) {
                return true;
            }
        }

        // Without a GT match, a round shape in any case also returns true; any other shape,
        // including null, gives false.
        if ("round".equalsIgnoreCase(this.watchShape)) {
            return true;
        }
        "square".equalsIgnoreCase(this.watchShape);
        return false;
    }
}
