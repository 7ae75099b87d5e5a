package com.ixmelia.assistant;

/**
 * Unset fields stay at defaults: null token, expiresIn 0.
 */
public class ApiService$GeetestVerifyData {
    public String captchaToken;
    public int expiresIn;
}
