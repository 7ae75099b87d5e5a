/*
 * Carries the site settings from the server and exposes a subset through getters: the mobile
 * announcement and maintenance flags and texts, the donation, agreement and activation code links,
 * and the help column id used for device binding. Only bindDeviceHelpColumnId has a setter, so
 * callers can overwrite it after the object is filled. The other fields are stored here without
 * any accessor.
 */
package com.ixmelia.assistant;

import com.google.gson.annotations.SerializedName;

/**
 * Site settings from the server. The mobile_* fields are read from snake_case keys via SerializedName;
 * the rest match by field name. Only some fields have getters.
 */
public class SiteConfig {
    private String siteName;
    private String siteDescription;
    private String siteKeywords;
    private String siteLogo;
    private String siteFavicon;
    private String contactEmail;
    private String contactPhone;
    private String icp;
    private String copyright;
    private String bindDeviceHelpColumnId;
    private String donationUrl;
    private String donationAgreementUrl;
    private String activationCodeUrl;
    @SerializedName("mobile_announcement_enabled") private boolean mobileAnnouncementEnabled;
    @SerializedName("mobile_announcement_content") private String mobileAnnouncementContent;
    /**
     * Boolean fields stay false and string fields stay null when their keys are missing from the
     * JSON.
     */
    @SerializedName("mobile_announcement_dismiss_after_read") private boolean mobileAnnouncementDismissAfterRead;
    @SerializedName("mobile_maintenance_enabled") private boolean mobileMaintenanceEnabled;
    @SerializedName("mobile_maintenance_message") private String mobileMaintenanceMessage;
    /**
     * maintenanceMode, announcement and maintenanceMessage are separate from the mobile_* fields
     * and are matched by their own field names.
     */
    private boolean maintenanceMode;
    private String announcement;
    private String maintenanceMessage;

    public final boolean isMobileAnnouncementEnabled() { return mobileAnnouncementEnabled; }
    public final boolean isMobileMaintenanceEnabled() { return mobileMaintenanceEnabled; }
    public final String getMobileMaintenanceMessage() { return mobileMaintenanceMessage; }
    public final String getMobileAnnouncementContent() { return mobileAnnouncementContent; }
    public final boolean isMobileAnnouncementDismissAfterRead() { return mobileAnnouncementDismissAfterRead; }
    public final String getBindDeviceHelpColumnId() { return bindDeviceHelpColumnId; }
    public final void setBindDeviceHelpColumnId(String bindDeviceHelpColumnId) { this.bindDeviceHelpColumnId = bindDeviceHelpColumnId; }
    public final String getDonationUrl() { return donationUrl; }
    public final String getActivationCodeUrl() { return activationCodeUrl; }
    public final String getDonationAgreementUrl() { return donationAgreementUrl; }
}
