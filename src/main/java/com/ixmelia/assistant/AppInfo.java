/*
 * Gson-mapped model of one app listing with its store details, pricing, signing options and social
 * counts. Several getters derive their values instead of returning raw fields. Counts are clamped
 * at zero, downloads and price fall back between two server fields, and signing flags accept
 * booleans, numbers or strings. The package name can also be overridden per device. The setters
 * cover the display fields, the id and the like and favorite state.
 */
package com.ixmelia.assistant;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    private int id;
    private String name;
    private String version;
    private double rating;
    private String size;
    private int downloads;
    private int downloadCount;
    private String category;
    private String description;
    private String developer;
    private String icon;
    private List<String> screenshots;
    /**
     * Gson fills this field from either packageName or package_name, and writes it as packageName.
     */
    @SerializedName(
        alternate = {"package_name"},
        value = "packageName"
    )
    private String packageName;
    private Map<String, String> packageNamesByDevice;
    private String createdAt;
    private String updatedAt;
    private String status;
    private List<UpdateLog> updateLogs;
    private List<AppReview> reviews;
    private double price;
    private double app_price;
    private double original_price;
    private double signing_fee;
    private String signingType;
    private Boolean allowAutoSigning;
    private Boolean allowManualSigning;
    private Double autoSigningPrice;
    private Double manualSigningPrice;
    /**
     * This flag and allowSigningCoupon are typed Object so that Gson can hold a boolean, a number
     * or a string; isTruthy interprets such a value.
     */
    @SerializedName(
        alternate = {"allow_points_redeem"},
        value = "allowPointsRedeem"
    )
    private Object allowPointsRedeem;
    @SerializedName(
        alternate = {"allow_signing_coupon"},
        value = "allowSigningCoupon"
    )
    private Object allowSigningCoupon;
    @SerializedName(
        alternate = {"redeem_points_cost"},
        value = "redeemPointsCost"
    )
    private Integer redeemPointsCost;
    private List<String> device;
    private int auto_sign;
    private int is_test_app;
    private int views;
    private int likesCount;
    /**
     * Any of these alternate keys fills liked, so servers using different naming styles still map
     * to one field; favorited below works the same way.
     */
    @SerializedName(
        alternate = {"isLiked", "is_liked", "userLiked", "user_liked", "hasLiked", "has_liked"},
        value = "liked"
    )
    private boolean liked;
    private int favoritesCount;
    @SerializedName(
        alternate = {"isFavorited", "is_favorited", "userFavorited", "user_favorited", "hasFavorited", "has_favorited"},
        value = "favorited"
    )
    private boolean favorited;

    public AppInfo() {}

    public AppInfo(int i) {}

    public boolean isTestApp() {
        return this.is_test_app == 1;
    }

    public boolean isPublished() {
        // Null, blank, or "published" or "online" in any case count as published. The comparison
        // does not trim, so " published " with spaces returns false while "ONLINE" returns true.
        return this.status == null || this.status.trim().isEmpty() || "published".equalsIgnoreCase(this.status) || "online".equalsIgnoreCase(this.status);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isAllowAutoSigning() {
        // An explicit allowAutoSigning value wins; only when it is absent does auto_sign equal to
        // 1 decide.
        return this.allowAutoSigning != null ? this.allowAutoSigning.booleanValue() : this.auto_sign == 1;
    }

    public String getCategory() {
        return this.category;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public List<String> getDevice() {
        return this.device;
    }

    public int getDownloads() {
        // downloads is used only when it is positive; for example, downloads 0 and downloadCount
        // 42 return 42, and a negative downloads value also falls back.
        return this.downloads > 0 ? this.downloads : this.downloadCount;
    }

    public int getFavoritesCount() {
        return Math.max(this.favoritesCount, 0);
    }

    public String getIcon() {
        return this.icon;
    }

    public int getId() {
        return this.id;
    }

    public int getLikesCount() {
        return Math.max(this.likesCount, 0);
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPackageNameForDevice(String selectedDevice) {
        // The per-device entry is used only when the map, the device key and a non-blank value all
        // exist; otherwise the default packageName is returned. For example, a map entry of spaces
        // falls back. The chosen value is returned untrimmed.
        return this.packageNamesByDevice != null && selectedDevice != null && this.packageNamesByDevice.containsKey(selectedDevice) && this.packageNamesByDevice.get(selectedDevice) != null && !this.packageNamesByDevice.get(selectedDevice).trim().isEmpty() ? this.packageNamesByDevice.get(selectedDevice) : this.packageName;
    }

    public double getRating() {
        return this.rating;
    }

    public int getRedeemPointsCost() {
        // Null and negative costs both read as 0, so -5 returns 0.
        return this.redeemPointsCost != null ? Math.max(this.redeemPointsCost, 0) : 0;
    }

    public List<AppReview> getReviews() {
        return this.reviews;
    }

    public List<String> getScreenshots() {
        return this.screenshots;
    }

    public String getSize() {
        return this.size;
    }

    public double getPrice() {
        // Base price is price when it is positive, otherwise app_price, and signing_fee is always
        // added; for example, price 0, app_price 6.0 and signing_fee 1.5 give 7.5.
        return (this.price > 0.0 ? this.price : this.app_price) + this.signing_fee;
    }

    public List<UpdateLog> getUpdateLogs() {
        return this.updateLogs;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public String getVersion() {
        return this.version;
    }

    public int getViews() {
        return Math.max(this.views, 0);
    }

    // "self_sign_upload" for apps the user signs with an own Huawei account (quick install).
    public String getSigningType() {
        return this.signingType;
    }

    public boolean isAllowSigningCoupon() {
        // An absent flag means coupons are allowed. A present value that isTruthy does not
        // recognise, such as "yes", disables them.
        return this.allowSigningCoupon != null ? this.isTruthy(this.allowSigningCoupon) : true;
    }

    public boolean isFavorited() {
        return this.favorited;
    }

    public boolean isLiked() {
        return this.liked;
    }

    /**
     * Only Boolean true, a number whose int part is 1, or the trimmed strings "1" or "true" in any
     * case count. For example, 1.9 truncates to 1 and passes, while 2 fails.
     */
    private boolean isTruthy(Object value) {
        if (value == null) {
            return false;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        } else if (value instanceof String) {
            String str = ((String) value).trim();
            return "1".equals(str) || "true".equalsIgnoreCase(str);
        } else {
            return false;
        }
    }
}
