package com.caltanix.sdk.account;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * login(1): the email login window, and its reset password window.
 */
public class EmailWindowsTest extends Game {
    @Test
    public void emailLoginAndResetPasswordWindows() throws Exception {
        String fpid = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid");
        ask("CGAccountWrapper.logout", "OnAccountLogout");
        call("CGAccountWrapper.login 1");
        type("fp__account_email_field", "ann@example.com");
        type("fp__account_password_field", "wrong-password");
        assertEquals(1105, errorCode(expect("OnAccountLoginError", () -> tap("fp__account_email_login_button"))));
        untilToast("Incorrect password");

        tap("fp__account_reset_password_clickable");
        type("fp__account_reset_email_field", "ann@example.com");
        assertEquals("ann@example.com", expect("OnAccountResetPasswordSuccess", () -> tap("fp__account_reset_button")));
        assertEquals(Collections.singletonList("ann@example.com"), server.passport().resetMails());
        assertEquals("We sent you an email to reset your password.", text("msg"));
        tap("enter");
        tap("com_caltanix_sdk_account_back_button");

        type("fp__account_password_field", "secret1");
        assertEquals(fpid, json(expect("OnAccountLoginSuccess", () -> tap("fp__account_email_login_button"))).getString("fpid"));
    }
}
