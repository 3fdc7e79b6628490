/*
 * Popup for WindowId.AccountMismatch with two buttons. Each button hands the user's choice back to
 * the CGAccount singleton, either onAccountMismatchContinue or onAccountMismatchCancel. The window
 * itself does not dismiss on either click.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

/**
 * dd sdk账号切换绑定Windows
 */
public class AccountMismatchWindow extends BaseWindow {

    /**
     * Field initializers run after the super constructor, so this is the view produced by
     * inflateView.
     */
    private final View view = getContentView();

    /**
     * Static because it must produce the view before the BaseWindow constructor runs.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_account_mismatch"), null);
    }

    public AccountMismatchWindow() {
        super(inflateView(), WindowId.AccountMismatch);
        final Activity activity = ContextUtils.getCurrentActivity();
        Button useCurrentAccountButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_use_current_account_button"));
        Button switchAccountButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_switch_account_button"));

        // A null transformation method shows the labels exactly as written, instead of any
        // transformation the theme applies, such as all caps.
        useCurrentAccountButton.setTransformationMethod(null);
        switchAccountButton.setTransformationMethod(null);

        useCurrentAccountButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().onAccountMismatchContinue();
            }
        });

        switchAccountButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().onAccountMismatchCancel();
            }
        });
    }

}
