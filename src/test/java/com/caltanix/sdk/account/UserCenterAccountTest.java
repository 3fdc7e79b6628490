package com.caltanix.sdk.account;

import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.support.Support;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The user center's support, change password, switch account and log out.
 */
public class UserCenterAccountTest extends Game {
    @Test
    public void changePasswordSwitchAccountAndLogout() throws Exception {
        String fpid = json(ask("CGAccountWrapper.registerWithEmail ann@example.com secret1", "OnAccountLoginSuccess")).getString("fpid");
        call("CGSdkWrapper.logUserLogin " + fpid);
        call("CGAccountWrapper.showUserCenter");
        tap("fp__account_support_button");
        assertNotNull("the support button opens a Helpshift conversation", Support.apiConfig);
        tap("fp__account_change_password_button");
        assertTrue("the old password is masked", ((TextView) awaitView("fp__account_old_password_field")).getTransformationMethod() instanceof PasswordTransformationMethod);
        type("fp__account_old_password_field", "wrong-password");
        type("fp__account_new_password_field", "secret2");
        type("fp__account_re_enter_new_password_field", "secret2");
        tap("fp__account_change_password_button");
        untilToast("Incorrect password");
        type("fp__account_old_password_field", "secret1");
        tap("fp__account_change_password_button");
        untilToast("Your password is changed");
        tap("com_caltanix_sdk_account_back_button");

        tap("fp__account_switch_account_button");
        tap("fp__account_cancel_button");
        tap("fp__account_switch_account_button");
        expect("OnAccountCloseUserCenter", () -> tap("fp__account_switch_account_button"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
        tap("fp__account_email_login_clickable");
        type("fp__account_email_field", "ann@example.com");
        type("fp__account_password_field", "secret2");
        expect("OnAccountLoginSuccess", () -> tap("fp__account_email_login_button"));

        call("CGAccountWrapper.showUserCenter");
        tap("fp__account_bind_account_button");
        awaitView("dd__account_bind_large_ly");
        ((ViewGroup) find("dd__account_bind_large_ly")).findViewWithTag("facebook").performClick();
        untilToast("Facebook: User cancelled action");
        int closed = count("OnAccountCloseUserCenter");
        assertEquals("", expect("OnAccountLogout", () -> tap("fp__account_logout_clickable")));
        assertEquals(closed + 1, count("OnAccountCloseUserCenter"));
        assertEquals("the bind result reached while the user center was open", 1, count("OnAccountBindAccountError"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
    }
}
