package com.caltanix.sdk.account;

import com.caltanix.sdk.account.views.WindowManager;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The windows for a social session: its social SDK signed out (switch to bound account) or signed in as another user (mismatch).
 */
public class BoundAccountWindowsTest extends Game {
    @Test
    public void switchToBoundAccountAndMismatchWindows() throws Exception {
        ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess");
        CGSession session = CGSession.getInstance();
        session.setAccountType(CGAccountType.Facebook);
        session.setSnsPlatform("Facebook");
        session.setSnsName("Ann");
        session.setSnsId("fb:42");
        session.setState(CGSession.State.Opened);
        WindowManager.getInstance().showSwitchToBoundAccount();
        assertEquals("Your Facebook account Ann is bound to a game account. Log in with Facebook to play with it.",
                text("fp__account_bound_switch_alert"));
        assertEquals("Play with Facebook", text("fp__account_bound_play_with_bound_account_button"));
        assertEquals("the Facebook sign-in is cancelled", 2104,
                errorCode(expect("OnAccountLoginError", () -> tap("fp__account_bound_play_with_bound_account_button"))));
        tap("fp__account_bound_quick_play_anyway_button");
        assertNotNull(awaitView("dd__account_express_login_button"));
        WindowManager.getInstance().onLogout();
        session.setSnsName("Bob");
        WindowManager.getInstance().showSwitchToBoundAccount();
        assertEquals("Your Facebook account Bob is bound to a game account. Log in with Facebook to play with it.",
                text("fp__account_bound_switch_alert"));
        WindowManager.getInstance().onLogout();

        session.setState(CGSession.State.Active);
        WindowManager.getInstance().showAccountMismatch();
        WindowManager.getInstance().showAccountMismatch();
        assertEquals("shown once", 1, WindowManager.getInstance().getStackSize());
        JSONObject current = json(expect("OnAccountLoginSuccess", () -> tap("fp__account_bound_use_current_account_button")));
        assertEquals("Facebook", current.getString("account_type"));
        assertEquals(0, WindowManager.getInstance().getStackSize());

        WindowManager.getInstance().showAccountMismatch();
        tap("fp__account_bound_switch_account_button");
        assertNotNull(awaitView("dd__account_express_login_button"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
    }
}
