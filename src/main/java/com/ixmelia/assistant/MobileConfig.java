package com.ixmelia.assistant;

/**
 * Images configured for the mobile app (/admin/mobile-config/public). Either URL may be null or
 * empty.
 */
public class MobileConfig {
    private String backgroundUrl;
    private String welcomeImageUrl;

    public final String getBackgroundUrl() {
        return this.backgroundUrl;
    }

    public final String getWelcomeImageUrl() {
        return this.welcomeImageUrl;
    }
}
