package com.caltanix.sdk.account;

import android.view.ViewGroup;

import com.caltanix.example.UnityHost;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * showUserCenter, binding from it: the results reach the game when the user center closes.
 */
public class UserCenterBindTest extends Game {
    @Test
    public void userCenterBindsAndReportsWhenClosed() throws Exception {
        String guest = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid");
        call("CGAccountWrapper.showUserCenter");
        assertEquals("Your ID: " + guest, text("fp__account_fpid"));
        assertEquals("(Guest)", text("fp__account_bound_info"));

        tap("fp__account_bind_account_button");
        awaitView("dd__account_bind_large_ly");
        ((ViewGroup) find("dd__account_bind_large_ly")).findViewWithTag("facebook").performClick();
        untilToast("Facebook: User cancelled action");
        tap("fp__account_bind_account_button");
        tap("fp__account_bind_email_clickable");
        type("fp__account_email_field", "ann@example.com");
        type("fp__account_password_field", "secret1");
        type("fp__account_confirm_password_field", "secret1");
        tap("fp__account_bind_with_email_button");
        untilToast("Your account is bound");
        assertEquals("(ann@example.com)", text("fp__account_bound_info"));
        assertEquals(0, count("OnAccountBindAccountSuccess") + count("OnAccountBindAccountError"));

        String closed = expect("OnAccountCloseUserCenter", () -> tap("fp__account_close_button"));
        assertEquals(2104, errorCode(UnityHost.message("OnAccountBindAccountError")));
        JSONObject bound = json(UnityHost.message("OnAccountBindAccountSuccess"));
        assertEquals(guest, bound.getString("fpid"));
        assertEquals("Email", bound.getString("account_type"));
        assertEquals(bound.toString(), json(closed).toString());
    }
}
