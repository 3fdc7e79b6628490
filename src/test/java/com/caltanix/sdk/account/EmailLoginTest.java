package com.caltanix.sdk.account;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EmailLoginTest extends Game {
    @Test
    public void emailLoginNeedsTheRightPasswordAndResetMailsAKnownAddress() throws Exception {
        String fpid = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid");
        ask("CGAccountWrapper.logout", "OnAccountLogout");

        assertEquals(1105, errorCode(ask("CGAccountWrapper.loginWithEmail ann@example.com wrong-password", "OnAccountLoginError")));
        assertEquals(1110, errorCode(ask("CGAccountWrapper.loginWithEmail bob@example.com secret1", "OnAccountLoginError")));
        assertEquals(fpid, json(ask("CGAccountWrapper.loginWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid"));

        assertEquals("ann@example.com", ask("CGAccountWrapper.resetPassword ann@example.com", "OnAccountResetPasswordSuccess"));
        assertEquals(Collections.singletonList("ann@example.com"), server.passport().resetMails());
        assertEquals(1110, errorCode(ask("CGAccountWrapper.resetPassword bob@example.com", "OnAccountResetPasswordError")));
    }
}
