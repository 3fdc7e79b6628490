package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;
import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class BindOrLoginTest extends Game {
    @Test
    public void bindOrLoginLogsInToTheUserTheAccountIsBoundTo() throws Exception {
        String email = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid");
        assertEquals("the Facebook sign-in is cancelled", 2104, errorCode(ask("CGAccountWrapper.bindOrLogin 2", "onBindOrLoginError")));

        JSONObject other = json(ask("CGAccountWrapper.bindOrLogin 0", "onBindOrLoginSuccess"));
        assertFalse(other.getBoolean("isbind"));
        String guest = json(other.getString("session")).getString("fpid");
        assertNotEquals(email, guest);
        JSONObject same = json(ask("CGAccountWrapper.bindOrLogin 0", "onBindOrLoginSuccess"));
        assertTrue(same.getBoolean("isbind"));
        assertEquals(guest, json(same.getString("session")).getString("fpid"));

        Map<String, String> twitter = new HashMap<>();
        twitter.put("method", CGAccountType.Twitter.getApi());
        twitter.put("platform_id", "twitter:7");
        final CGError[] refused = new CGError[1];
        AccountController.getInstance().loginWithBinding(CGAccountType.Twitter, twitter, new CGAccount.tryBind() {
            @Override
            public void tryBindSuccess(CGSession session) {
            }

            @Override
            public void tryBindError(CGError error) {
                refused[0] = error;
            }
        }, false);
        until(() -> refused[0] != null);
        assertEquals("twitter:7 is a user of its own", CGError.TwitterAccountBoundToOther, refused[0]);

        Map<String, String> facebook = new HashMap<>();
        facebook.put("method", CGAccountType.Facebook.getApi());
        facebook.put("platform_id", "fb:7");
        AccessToken.setCurrentAccessToken(new AccessToken("token-7", "7", Collections.<String>emptySet(), null));
        AccountController.getInstance().loginWithBinding(CGAccountType.Facebook, facebook, null, false);
        until(() -> AccessToken.getCurrentAccessToken() == null);
        assertEquals("with no callback the Facebook user bound to another is signed out", null, AccessToken.getCurrentAccessToken());
    }
}
