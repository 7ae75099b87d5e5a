/*
 * Holds the result of a login, a session token and a UserInfo, which handleLoginSuccess reads to
 * store the session.
 */
package com.ixmelia.assistant;

public class LoginResponse {
    private String token;
    private UserInfo user;

    public LoginResponse() {}

    public final String getToken() {
        return token;
    }

    public final UserInfo getUser() {
        return user;
    }

    public LoginResponse(String token, UserInfo user) {
        this.token = token;
        this.user = user;
    }
}
