package com.caltanix.sdk.account;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * bindOrLogin(int) with a Facebook user: binds to the guest, or logs in to the user the account is bound to.
 */
public class SocialBindOrLoginTest extends Game {
    @Test
    public void bindOrLoginBindsAFreeAccountAndLogsInToABoundOne() throws Exception {
        String guest = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid");
        LoginManager.setAccount(json("{\"id\":\"1001\",\"name\":\"Ann\"}"), new JSONArray());
        JSONObject bound = json(ask("CGAccountWrapper.bindOrLogin 2", "onBindOrLoginSuccess"));
        assertTrue(bound.getBoolean("isbind"));
        assertEquals(guest, json(bound.getString("session")).getString("fpid"));

        String other = json(expect("OnAccountLoginSuccess", () -> call("CGAccountWrapper.createNewExpressAccount"))).getString("fpid");
        assertNotEquals(guest, other);
        JSONObject switched = json(ask("CGAccountWrapper.bindOrLogin 2", "onBindOrLoginSuccess"));
        assertFalse(switched.getBoolean("isbind"));
        JSONObject session = json(switched.getString("session"));
        assertEquals(guest, session.getString("fpid"));
        assertEquals("Facebook", session.getString("account_type"));
    }
}
