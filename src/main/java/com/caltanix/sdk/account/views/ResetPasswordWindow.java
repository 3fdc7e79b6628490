/*
 * Shows the password-reset window and later reports the reset result as a toast or a confirmation
 * dialog. The window's button validates the email and calls CGAccount.resetPassword, guarded by
 * the static resetRequested flag so that repeated clicks send one request. onResetPasswordError
 * and onResetPasswordPending clear that flag, so another request becomes possible once a result
 * has been reported. onResetPasswordPending builds a blurred dialog whose width depends on
 * orientation, and offsets it by half the navigation bar height according to where
 * getNavigationBarLocation finds the bar.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class ResetPasswordWindow extends BaseWindow {

    /**
     * Assigned after super() returns, so it holds the layout built by inflateView.
     */
    private final View view = getContentView();

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_reset_password"), null);
    }

    public ResetPasswordWindow() {
        super(inflateView(), WindowId.ResetPassword);

        final Activity activity = ContextUtils.getCurrentActivity();
        final Button resetButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_button"));
        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_email_field"));

        TextView forget_hint = view.findViewById(ResourceUtils.getId(activity, "forget_pass"));
        forget_hint.setTypeface(Typeface.createFromAsset(activity.getAssets(),"font/Roboto-Medium.ttf"));

        // Removes the label's text transformation, such as a theme's all-caps, so it shows as
        // written.
        resetButton.setTransformationMethod(null);

        emailField.setText("");
        emailField.requestFocus();
        final int buttonSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(emailField, buttonSize, buttonSize, "fp__account_user");
        WindowDecorate.decorButtonStyle(resetButton, 10);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                // An empty or malformed email only shows a toast and leaves the flag untouched, so
                // a later valid click can still send a request.
                if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, ResourceUtils.getString(activity, "fp__account_error_invalid_email"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The flag is static and shared by every instance; building a new window does
                    // not reset it, only the two result callbacks do.
                    if (!resetRequested){
                        resetRequested = true;
                        CGAccount.getInstance().resetPassword(email);
                    }
                }
            }
        });
    }

    /**
     * navigationBar 高度
     */
    private static int getNavigationBarHeight() {

        // Looks up the platform's navigation_bar_height dimension through the current activity's
        // resources.
        Activity activity = ContextUtils.getCurrentActivity();

        final Resources resources = activity.getResources();
        final int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        // Returns half the bar height in pixels, truncated: a 63 px bar gives 31, and a height of
        // 0 stays 0.
        if(height == 0){
            return 0;
        }else{
            return (int) (height * 0.5);
        }
    }

    public static int getNavigationBarLocation(@NonNull Activity activity) {
        // -1 is both NON_NAVIGATION and View.NO_ID, so the skip below also passes over every child
        // that has no id.
        int NavigationViewId = -1;
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        if (content == null) return NavigationViewId;
        // Scans only the direct children of the decor view for one whose resource entry name is
        // navigationBarBackground; if none matches, the result stays -1.
        for (int i = 0; i < content.getChildCount(); i++) {
            View childView = content.getChildAt(i);
            int id = childView.getId();
            if (id == NavigationViewId) continue;
            String idResourceNameString = id != View.NO_ID ? activity.getResources().getResourceEntryName(id) : "NO_ID";
            if ("navigationBarBackground".equals(idResourceNameString)) {
                // A bar whose left edge is past 0 counts as right (1); one starting at x = 0, as a
                // bottom bar in portrait does, counts as left (0).
                if (childView.getLeft() > 0)
                    return 1;
                else
                    return 0;
            }
        }
        return NavigationViewId;
    }

    public static void hideBottomNav(@NonNull Activity activity) {

        //隐藏虚拟按键, 并且全屏
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Flags are cleared before the new set is applied, so the result is exactly immersive
        // sticky fullscreen with hidden navigation rather than a merge with earlier flags.
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private static boolean isNavigationBar() {

        Activity activity = ContextUtils.getCurrentActivity();

        final boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A device with neither a permanent menu key nor a hardware back key is treated as having
        // on-screen navigation keys.
        if (!hasMenuKey && !hasBackKey) {
            //存在虚拟按键
            return true;
        }
        return false;
    }

    /**
     * Return codes of getNavigationBarLocation.
     */
    private static final int NON_NAVIGATION = -1;
    private static final int LEFT_NAVIGATION = 0;
    private static final int RIGHT_NAVIGATION = 1;

    /**
     * True while a reset request is in flight; it blocks further requests until a result callback
     * clears it.
     */
    private static boolean resetRequested = false;

    public static void onResetPasswordError(CGError cgError){
        // Cleared before the toast so the user can retry right away.
        resetRequested = false;
        Toast.makeText(ContextUtils.getCurrentActivity(),
                CGError.getLocalizedErrorMsg(cgError.getErrCode()),
                Toast.LENGTH_LONG).show();
    }

    public static void onResetPasswordPending(String email){
        resetRequested = false;
        Activity activity = ContextUtils.getCurrentActivity();

        View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(activity, "dd_reset_password_success_dialog"), null);
        float radius = 5;
        // A 5 px normal blur mask, set on the paint of a software layer, applies to the whole
        // dialog view.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(blurMaskFilter);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        Button enterButton = view.findViewById(ResourceUtils.getId(activity, "enter"));
        TextView msgTextView = view.findViewById(ResourceUtils.getId(activity, "msg"));
        msgTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(),"font/arial.ttf"));
        WindowDecorate.decorButtonStyle(enterButton, 10);
        final AlertDialog dialog = new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                .setView(view)
                .create();

        // Tapping outside does not close the dialog; only the enter button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The attributes are changed after show() and written back with setAttributes, so the
        // shown window takes the new width and offset.
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        int navigationBarHeight = getNavigationBarHeight();
        int width = 0;
        //横屏
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                    "fp__account_land_dialog_location"));
            int location = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                    "fp__account_dialog_location_translation"));

            // A left bar shifts the dialog by minus half the bar height and a right bar by plus
            // half: a 96 px bar gives wlp.x = -48 or 48.
            if (getNavigationBarLocation(activity) == LEFT_NAVIGATION) {
                wlp.x = -navigationBarHeight;
            } else if (getNavigationBarLocation(activity) == RIGHT_NAVIGATION) {
                wlp.x = navigationBarHeight;
            }
        } else {
            //竖屏
            width = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                    "fp__account_dialog_location"));
            int location = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                    "fp__account_dialog_location_translation"));

            // In portrait any detected bar, which reports 0 there, sets wlp.y to half the bar
            // height; with no bar found, y keeps its default.
            if (getNavigationBarLocation(activity) != NON_NAVIGATION) {
                if (navigationBarHeight != 0) {
                    wlp.y = 0 + getNavigationBarHeight();
                }
            }

        }

        // The width comes from the orientation's dimension resource; the height keeps the dialog's
        // default.
        wlp.width = width;
        dialogWindow.setAttributes(wlp);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
