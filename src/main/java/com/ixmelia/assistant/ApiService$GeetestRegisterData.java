package com.ixmelia.assistant;

/**
 * Logic-free holder; unset booleans stay false, ints zero, strings null.
 */
public class ApiService$GeetestRegisterData {
    public String challenge;
    public boolean enabled;
    public String gt;
    public boolean new_captcha;
    public int success;
}
