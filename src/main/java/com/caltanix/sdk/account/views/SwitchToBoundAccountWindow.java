/*
 * Shows a prompt whose alert text and button label are filled from the current session's social
 * platform and name. Its two buttons hand off to CGAccount: one calls onSwitchToSocialLoginCancel,
 * the other socialReLogin.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class SwitchToBoundAccountWindow extends BaseWindow {

    /**
     * Set after super() returns, so it holds the inflated layout.
     */
    private final View view = getContentView();

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_switch_to_bound_account"), null);
    }

    public SwitchToBoundAccountWindow() {
        super(inflateView(), WindowId.SwitchToBoundAccount);

        final Activity activity = ContextUtils.getCurrentActivity();
        final TextView alertTextView = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_switch_alert"));
        final Button playAnywayButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_quick_play_anyway_button"));
        final Button playWithBoundAccountButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_play_with_bound_account_button"));

        playAnywayButton.setTransformationMethod(null);
        playWithBoundAccountButton.setTransformationMethod(null);

        // The session is read once at construction, so the text reflects the session as it was
        // when the window opened.
        final CGSession session = CGAccount.getInstance().getSession();
        final String socialPlatform = session.getSnsPlatform();
        final String snsName = session.getSnsName();

        // The layout text holds {} placeholders filled left to right with platform, name and
        // platform again: a template "{} id {} on {}" with platform P and name N becomes "P id N
        // on P", and any fourth {} stays as it is.
        alertTextView.setText(alertTextView.getText().toString().replaceFirst("\\{\\}", socialPlatform)
                .replaceFirst("\\{\\}", snsName)
                .replaceFirst("\\{\\}", socialPlatform)
         );
        // Every {} in the button label becomes the platform, unlike the alert, which fills only
        // three.
        playWithBoundAccountButton.setText(playWithBoundAccountButton.getText().toString().replaceAll("\\{\\}", socialPlatform));

        playAnywayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().onSwitchToSocialLoginCancel();
            }
        });

        playWithBoundAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccount.getInstance().socialReLogin();
            }
        });

    }

}
