package com.caltanix.sdk.account;

import android.view.View;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.account.views.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MainLoginWindowTest extends Game {
    @Test
    public void mainLoginButtonsSignInOrOpenTheirWindows() throws Exception {
        call("CGAccountWrapper.login");
        assertNotNull(awaitView("dd__account_express_login_button"));
        assertTrue("the policy line", find("policy_info").isShown());
        assertEquals("the Google sign-in is cancelled", 2406, errorCode(expect("OnAccountLoginError", () -> tap("dd__account_google_login_button"))));
        assertEquals("Google SignIn: current user cancel", ShadowToast.getTextOfLatestToast());

        tap("fp__account_email_login_clickable");
        assertNotNull(awaitView("fp__account_email_login_button"));
        tap("com_caltanix_sdk_account_back_button");
        tap("fp__account_register_clickable");
        type("fp__account_email_field", "ann@example.com");
        type("fp__account_password_field", "secret1");
        type("fp__account_confirm_password_field", "secret1");
        JSONObject registered = json(expect("OnAccountLoginSuccess", () -> tap("fp__account_register_button")));
        assertEquals("ann@example.com", registered.getString("email"));
        assertEquals(0, WindowManager.getInstance().getStackSize());

        ask("CGAccountWrapper.logout", "OnAccountLogout");
        call("CGAccountWrapper.login");
        View shown = awaitView("dd__account_express_login_button");
        JSONObject guest = json(expect("OnAccountLoginSuccess", () -> tap("dd__account_express_login_button")));
        assertEquals("Express", guest.getString("account_type"));

        ask("CGAccountWrapper.logout", "OnAccountLogout");
        UnityHost.controller.recreate();
        call("CGAccountWrapper.login");
        assertNotSame("the window opened after the activity is recreated is not the destroyed activity's", shown, awaitView("dd__account_express_login_button"));
    }
}
