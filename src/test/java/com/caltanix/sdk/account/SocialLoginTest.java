package com.caltanix.sdk.account;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * login(int) and the main login window's buttons with Facebook, Google and Naver users signed in on their SDKs.
 */
public class SocialLoginTest extends Game {
    @Test
    public void socialLoginSignsInThePassportUserOfTheSocialAccount() throws Exception {
        LoginManager.setAccount(json("{\"id\":\"1001\",\"name\":\"Ann\",\"email\":\"ann@acme.example\"}"), new JSONArray());
        JSONObject facebook = json(ask("CGAccountWrapper.login 2", "OnAccountLoginSuccess"));
        assertEquals("Facebook", facebook.getString("account_type"));
        assertEquals("1001", facebook.getString("sns_id"));
        assertEquals("Ann", facebook.getString("sns_name"));
        assertEquals("ann@acme.example", facebook.getString("email"));
        Map<String, String> sent = server.passport().requests().get(0);
        assertEquals("login_with_sns", sent.get("method"));
        assertEquals("fb:1001", sent.get("platform_id"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), sent.get("access_token"));

        assertEquals("the cached session logs in with the same Facebook user", facebook.getString("fpid"),
                json(ask("CGAccountWrapper.login", "OnAccountLoginSuccess")).getString("fpid"));
        ask("CGAccountWrapper.logout", "OnAccountLogout");
        assertNull("logged out of Facebook too", AccessToken.getCurrentAccessToken());

        GoogleSignIn.setAccount(json("{\"id\":\"g-42\",\"name\":\"Ann G\",\"email\":\"ann@gmail.example\"}"));
        call("CGAccountWrapper.login");
        JSONObject google = json(expect("OnAccountLoginSuccess", () -> tap("dd__account_google_login_button")));
        assertEquals("Google", google.getString("account_type"));
        assertEquals("g-42", google.getString("sns_id"));
        ask("CGAccountWrapper.logout", "OnAccountLogout");

        OAuthLogin.setAccount(json("{\"id\":\"n-7\",\"nickname\":\"annie\"}"));
        JSONObject naver = json(ask("CGAccountWrapper.login 9", "OnAccountLoginSuccess"));
        assertEquals("Naver", naver.getString("account_type"));
        assertEquals("annie", naver.getString("sns_name"));
        assertEquals("naver:n-7", server.passport().requests().get(server.passport().requests().size() - 1).get("platform_id"));
    }
}
