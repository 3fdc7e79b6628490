package com.caltanix.sdk.account;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * bind(int): a social account joins the signed-in user, unless passport has it bound to another user.
 */
public class SocialBindTest extends Game {
    @Test
    public void bindAddsTheSocialAccountUnlessItIsBoundElsewhere() throws Exception {
        GoogleSignIn.setAccount(json("{\"id\":\"g-42\",\"name\":\"Ann G\",\"email\":\"ann@gmail.example\"}"));
        String googleUser = json(ask("CGAccountWrapper.login 10", "OnAccountLoginSuccess")).getString("fpid");
        ask("CGAccountWrapper.logout", "OnAccountLogout");
        String guest = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid");

        LoginManager.setAccount(json("{\"id\":\"1001\",\"name\":\"Ann\"}"), new JSONArray());
        JSONObject bound = json(ask("CGAccountWrapper.bind 2", "OnAccountBindAccountSuccess"));
        assertEquals(guest, bound.getString("fpid"));
        assertEquals("Facebook", bound.getString("account_type"));

        JSONObject refused = json(ask("CGAccountWrapper.bind 10", "OnAccountBindAccountError"));
        assertEquals(2403, refused.getInt("errorCode"));
        assertEquals("{\"platform_id\":\"google:g-42\",\"bound_id\":\"" + googleUser + "\"}", refused.getString("extra"));
        assertEquals(guest, CGSession.getInstance().getFpid());

        JSONArray detail = json(ask("CGAccountWrapper.getBindSocialInfo", "OnAccountGetBindInfoSucess")).getJSONArray("social_detail");
        assertEquals(1, detail.length());
        assertEquals("fb", detail.getJSONObject(0).getString("social_type"));
    }
}
