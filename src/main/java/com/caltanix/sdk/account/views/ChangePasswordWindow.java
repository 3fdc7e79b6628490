/*
 * Builds the change-password screen and sends a valid request to the account layer. The
 * constructor inflates the layout for the current activity, clears the three password fields and
 * wires the button. A tap checks the input locally before calling
 * CGAccount.getInstance().changePassword. Checks stop at the first rule that fails and show a
 * short toast: any empty field, then any field under six characters, then a new password that
 * differs from its re-entry. The two static callbacks report the outcome with a long toast,
 * showing either the localized text for an error code or the stored success string.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class ChangePasswordWindow extends BaseWindow {
    /**
     * Field initializers run after the super constructor call, so this holds the same view that
     * inflateView passed to BaseWindow.
     */
    private final View view = getContentView();
    /**
     * The floor applies to all three fields, the old password included: five characters are
     * rejected and six pass.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Static so it can run inside the super(...) argument before the instance exists; it inflates
     * against whichever activity ContextUtils reports as current, with no parent view.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(activity,"fp__account_change_password"), null);
    }

    public ChangePasswordWindow() {
        super(inflateView(), WindowId.ChangePassword);

        final Activity activity = ContextUtils.getCurrentActivity();

        final EditText oldPasswordField = view.findViewById(ResourceUtils.getId(activity,"fp__account_old_password_field"));
        final EditText newPasswordField = view.findViewById(ResourceUtils.getId(activity,"fp__account_new_password_field"));
        final EditText newPasswordReEnterField = view.findViewById(ResourceUtils.getId(activity,"fp__account_re_enter_new_password_field"));
        Button changePasswordButton = view.findViewById(ResourceUtils.getId(activity,"fp__account_change_password_button"));

        // A null transformation drops any all-caps styling, so the label shows exactly as written
        // in the resource.
        changePasswordButton.setTransformationMethod(null);
        // Each new window starts with all three fields empty.
        oldPasswordField.setText("");
        newPasswordField.setText("");
        newPasswordReEnterField.setText("");

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String newPasswordReEnter = newPasswordReEnterField.getText().toString();
                // Empty fields get the same minimum-length message as short ones, so the user sees
                // one hint for both cases.
                if(oldPassword.isEmpty() || newPassword.isEmpty() || newPasswordReEnter.isEmpty())
                {
                    // Toasts are posted through runOnUiThread on the activity captured when the
                    // window was built.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // char length < 6
                if(oldPassword.length() < MIN_PASSWORD_LEN || newPassword.length() < MIN_PASSWORD_LEN || newPasswordReEnter.length() < MIN_PASSWORD_LEN)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // This is reached only when all three fields have at least six characters. equals
                // is case-sensitive, so "abcdef" against "ABCDEF" counts as a mismatch.
                if(newPasswordReEnter.isEmpty() || !newPasswordReEnter.equals(newPassword))
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_password_not_match"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The result arrives through onChangePasswordError or onChangePasswordPending
                // rather than a return value, and the fields keep their text.
                CGAccount.getInstance().changePassword(oldPassword, newPassword);
            }
        });

    }

    /**
     * Looks up the message by the error's code through CGError.getLocalizedErrorMsg and shows it
     * on the activity that is current when the callback runs.
     */
    public static void onChangePasswordError(CGError error)
    {
        Toast.makeText(ContextUtils.getCurrentActivity(),CGError.getLocalizedErrorMsg(error.getErrCode()),Toast.LENGTH_LONG).show();
    }

    /**
     * The identifier is not read, so the toast always shows the fixed changed-password string.
     */
    public static void onChangePasswordPending(String identifier)
    {
        Toast.makeText(ContextUtils.getCurrentActivity(),
                ResourceUtils.getString(ContextUtils.getCurrentActivity(),"fp__account_change_password_changed"),
                Toast.LENGTH_LONG).show();
    }
}
