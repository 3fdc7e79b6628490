package com.caltanix.sdk.account;

import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BindTest extends Game {
    @Test
    public void bindShowsTheWindowAndBindEmailAddsAnEmailToTheGuest() throws Exception {
        String guest = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid");
        call("CGAccountWrapper.bind");
        assertNotNull(awaitView("fp__account_bind_email_clickable"));
        assertNotNull(((ViewGroup) find("dd__account_bind_large_ly")).findViewWithTag("google"));

        JSONObject bound = json(ask("CGAccountWrapper.bindEmail ann@example.com secret1", "OnAccountBindAccountSuccess"));
        assertEquals(guest, bound.getString("fpid"));
        assertEquals("Email", bound.getString("account_type"));
        assertEquals("one email an account", 1109,
                errorCode(ask("CGAccountWrapper.bindEmail bob@example.com secret2", "OnAccountBindAccountError")));

        JSONObject info = json(ask("CGAccountWrapper.getBindSocialInfo", "OnAccountGetBindInfoSucess"));
        assertEquals(guest, info.getString("fpid"));
        assertEquals("ann@example.com", info.getString("email"));
        assertEquals(0, info.getJSONArray("social_detail").length());

        assertEquals("the Facebook sign-in is cancelled", 2104, errorCode(ask("CGAccountWrapper.bind 2", "OnAccountBindAccountError")));
    }
}
