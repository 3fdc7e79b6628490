/*
 * Builds the email sign-in screen, which the user is allowed to close. The constructor inflates
 * the layout, loads the title font, and decorates the fields and buttons through WindowDecorate.
 * It also clears both fields and focuses the email one. A tap on the login button checks the email
 * against Android's Patterns.EMAIL_ADDRESS and the password against a six-character minimum. If
 * both pass, it sends them in a credentials map to CGAccount's Email login. The reset-password
 * link hands navigation to WindowManager with the ResetPassword id.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginWindow extends BaseWindow {
    /**
     * This is read after the super constructor has stored the inflated view, so it refers to the
     * same layout.
     */
    private final View view = getContentView();
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Returning true lets the user dismiss this window, whereas MainLoginWindow returns false.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    private static View inflateView() {
        // Static so it can be evaluated as the super(...) argument; it inflates the email layout
        // for the current activity without a parent view.
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(activity,"fp__account_email_login"), null);
    }

    public EmailLoginWindow() {

        super(inflateView(), WindowId.EmailLogin);

        final Activity activity = ContextUtils.getCurrentActivity();

        final EditText emailField = view.findViewById(ResourceUtils.getId(activity,"fp__account_email_field"));
        final EditText passwordField = view.findViewById(ResourceUtils.getId(activity,"fp__account_password_field"));
        Button emailLoginButton = view.findViewById(ResourceUtils.getId(activity,"fp__account_email_login_button"));
        TextView resetPasswordButton = view.findViewById(ResourceUtils.getId(activity,"fp__account_reset_password_clickable"));

        TextView emaillogin = view.findViewById(ResourceUtils.getId(activity,"login_email"));
        // The font file is read from the app assets every time the window is built.
        emaillogin.setTypeface(Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Medium.ttf"));

        emailLoginButton.setTransformationMethod(null);
        emailField.setText("");
        passwordField.setText("");
        // Focus goes to the email field so typing starts there.
        emailField.requestFocus();

        final Resources resource = activity.getResources();
        // One pixel size from the dimen resource is used for both width and height, so both field
        // icons are square.
        final int iconSize = resource.getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(emailField, iconSize, iconSize, "fp__account_user");
        WindowDecorate.decorateViewDrawable(passwordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorButtonStyle(emailLoginButton, 10.0f);
        WindowDecorate.decorViewText(resetPasswordButton);

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // valid email format
                if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,ResourceUtils.getString(activity,"fp__account_error_invalid_email"),Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // char length < 6
                if(password.length() < MIN_PASSWORD_LEN)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,ResourceUtils.getString(activity,"fp__account_error_min_password_len"),Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // A new map is built on every tap, with the two values stored under the keys email
                // and password.
                Map<String, String> credentials = new HashMap<String, String>();
                credentials.put("email", email);
                credentials.put("password", password);

                // Unlike the buttons on MainLoginWindow, this path neither reads nor sets
                // WindowManager's isLogin flag.
                CGAccount.getInstance().login(CGAccountType.Email, credentials);
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the target WindowId is passed; what happens to this window is left to
                // WindowManager.
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }
}
