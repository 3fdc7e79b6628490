package com.caltanix.sdk.account;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends Game {
    @Test
    public void registerChecksTheInputThenCreatesAnEmailUser() throws Exception {
        assertEquals(1145, errorCode(ask("CGAccountWrapper.registerWithEmail not-an-email secret1", "OnAccountLoginError")));
        assertEquals(1112, errorCode(ask("CGAccountWrapper.registerWithEmail ann@example.com 12345", "OnAccountLoginError")));
        JSONObject session = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess"));
        assertEquals("Email", session.getString("account_type"));
        assertEquals("ann@example.com", session.getString("email"));

        ask("CGAccountWrapper.logout", "OnAccountLogout");
        assertEquals("the email is taken", 1107,
                errorCode(ask("CGAccountWrapper.registerWithEmail ann@example.com secret2", "OnAccountLoginError")));
    }
}
