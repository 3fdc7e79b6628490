/*
 * Form for binding an email account to the current session. The button checks its fields in a
 * fixed order: email format, password length, then confirmation match. It shows a toast for the
 * first check that fails and stops there. When all checks pass, it sends the email and password
 * through CGAccount.bind with CGAccountType.Email.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class BindAccountWithEmailWindow extends BaseWindow {

    private final View view = getContentView();
    /**
     * Shorter passwords are rejected, e.g. 5 characters shows the length toast while 6 passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_bind_account_with_email"), null);
    }

    public BindAccountWithEmailWindow() {
        super(inflateView(), WindowId.BindAccountWithEmail);
        final Activity activity = ContextUtils.getCurrentActivity();

        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        final EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        final EditText confirmPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_confirm_password_field"));

        final Button bindButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_with_email_button"));

        // A new window instance always starts with empty fields and focus on the email field.
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        emailField.requestFocus();

        bindButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // The email must match the platform's email-address pattern; an empty string fails
                // before the pattern is tried.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_invalid_email"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    // The confirmation must equal the password exactly, case included.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_password_not_match"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Only email and password are put in the map handed to bind.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);
                    CGAccount.getInstance().bind(CGAccountType.Email, params);
                }
            }
        });
    }
}
