/*
 * Builds the email registration window: the constructor inflates its layout, empties and decorates
 * the three input fields and the button, and attaches a click handler. That handler checks the
 * email format, then the minimum password length, then the confirmation. It shows a toast for the
 * first check that fails and passes the email and password to CGAccount.register only when all
 * three pass.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class RegisterWindow extends BaseWindow {

    /**
     * Field initializers run after the super constructor returns, so getContentView already holds
     * the layout passed to super and the constructor body can look up views in it.
     */
    private final View view = getContentView();

    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Static because it is evaluated as the argument to super(), before this instance exists; with
     * no parent given, the root view's own layout attributes are not applied at inflation.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_register"), null);
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    public RegisterWindow() {
        super(inflateView(), WindowId.Register);

        final Activity activity = ContextUtils.getCurrentActivity();
        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        final EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        final EditText confirmPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_confirm_password_field"));
        final Button registerButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_register_button"));
        TextView email_hint = view.findViewById(ResourceUtils.getId(activity, "register_email"));

        email_hint.setTypeface(Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Medium.ttf"));

        // Clears the button's text transformation, such as a theme's all-caps, so its label shows
        // exactly as the string resource spells it.
        registerButton.setTransformationMethod(null);

        // Every new window starts with empty fields, and focus goes to the email field first.
        emailField.setText("");
        emailField.requestFocus();
        passwordField.setText("");
        confirmPasswordField.setText("");
        // One pixel size serves as both width and height of every field icon, so all three icons
        // are square and equal.
        final int buttonSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(emailField, buttonSize, buttonSize, "fp__account_user");

        WindowDecorate.decorateViewDrawable(confirmPasswordField, buttonSize, buttonSize, "fp__account_lock");
        WindowDecorate.decorateViewDrawable(passwordField, buttonSize, buttonSize, "fp__account_lock");
        WindowDecorate.decorButtonStyle(registerButton, 10);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // The checks stop at the first failure: a valid email with password "12345" passes
                // the email check, fails on 5 < MIN_PASSWORD_LEN of 6, and shows only the length
                // toast whatever the confirmation holds.
                if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // runOnUiThread runs the toast at once when the call is already on the UI
                    // thread, where click callbacks arrive.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_invalid_email"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if(password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if(confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_password_not_match"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Reached only after all three checks pass; the window itself shows no
                    // progress or result.
                    CGAccount.getInstance().register(email, password);
                }
            }
        });
    }
}
