/*
 * Holds footer link and text values from snake_case keys; only privacy policy and terms of service
 * have getters.
 */
package com.ixmelia.assistant;

public class FooterConfig {

    private String privacy_policy;
    private String terms_of_service;
    private String about_us;
    private String customer_service;
    private String copyright;

    public final String getPrivacyPolicy() {
        return privacy_policy;
    }

    public final String getTermsOfService() {
        return terms_of_service;
    }
}
