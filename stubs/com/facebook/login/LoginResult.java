// Stand-in for the Facebook Android SDK's com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + accessToken.getUserId() + ", permissions=" + accessToken.getPermissions() + "}";
    }
}
