/*
 * Asks the user to confirm an account switch. Cancel returns through back(). The switch button
 * notifies CGAccount that the user center is closing, logs out through AccountController, clears
 * the windows, and starts a new login, in that order.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.caltanix.sdk.account.AccountController;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class SwitchAccountWindow extends BaseWindow {

    /**
     * Set after super() returns, so it holds the inflated layout.
     */
    private final View view = getContentView();

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_switch_account"), null);
    }

    public SwitchAccountWindow() {
        super(inflateView(), WindowId.SwitchAccount);

        Activity activity = ContextUtils.getCurrentActivity();
        final Button cancelButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_cancel_button"));
        final Button switchButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));

        // Both labels show exactly as their string resources spell them, with no theme
        // transformation.
        cancelButton.setTransformationMethod(null);
        switchButton.setTransformationMethod(null);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearWindows runs after logout and before login, so windows opened by the new
                // login are not swept away by the clear.
                CGAccount.getInstance().onCloseUserCenter();
                AccountController.getInstance().logout();
                WindowManager.getInstance().clearWindows();
                CGAccount.getInstance().login();
            }
        });
    }
}
