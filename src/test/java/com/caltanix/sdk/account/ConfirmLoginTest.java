package com.caltanix.sdk.account;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

public class ConfirmLoginTest extends Game {
    @Test
    public void bindOrLoginWithConfirmWaitsForTheGame() throws Exception {
        String email = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid");
        assertEquals("Email", ask("CGAccountWrapper.BindOrLoginWithAgainConfirmLogin 0", "OnAccountBindOrLoginWithAgainConfirm"));
        assertEquals(1206, errorCode(ask("CGAccountWrapper.AgainConfirmLogin false", "onBindOrLoginError")));
        assertEquals(email, CGSession.getInstance().getFpid());

        ask("CGAccountWrapper.BindOrLoginWithAgainConfirmLogin 0", "OnAccountBindOrLoginWithAgainConfirm");
        JSONObject other = json(ask("CGAccountWrapper.AgainConfirmLogin true", "onBindOrLoginSuccess"));
        assertFalse(other.getBoolean("isbind"));
        assertNotEquals(email, json(other.getString("session")).getString("fpid"));
        assertEquals("Express", CGSession.getInstance().getAccountType().name());
    }
}
