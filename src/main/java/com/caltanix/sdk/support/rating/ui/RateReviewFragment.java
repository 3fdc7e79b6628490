/*
 * Builds and shows the rating dialog, taking its options from extras on the hosting activity's
 * intent: the URL, an optional theme name, and flags that enable the rate and feedback buttons.
 * The constructor reads those extras and creates the dialog at once, capturing the listener
 * currently registered on CGRatingHelper; showDialog then displays it. Each button, and cancelling
 * with back, sends an analytics response (pushed only when help is enabled) and then maps a
 * numeric action code to one listener callback.
 */
package com.caltanix.sdk.support.rating.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.ResourceUtils;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.support.util.AppSessionConstants;
import com.helpshift.util.ActivityUtil;
import com.helpshift.util.HelpshiftContext;

import java.util.HashMap;
import java.util.Map;

public class RateReviewFragment {

    private static final String TAG = "RateReviewFragment";
    String mUrl;
    String customTheme;
    /**
     * Both default to false, so without extras the dialog has only the close button.
     */
    boolean helpEnabled, rateEnabled;

    //result from rate
    private final static int ACTION_RATE = 101;
    private final static int ACTION_FEEDBACK = 102;      //implement by consumer service page
    private final static int ACTION_CLOSE = 103;

    AlertDialog mDialog;
    CGRatingHelper.OnAlertToRateListener mListener;
    Context mContext;

    public RateReviewFragment(Context context)
    {
        mContext = context;
        // The listener is read once here, so a listener registered later does not reach this
        // dialog.
        mListener = CGRatingHelper.getInstance().getRateListener();
        onCreateDialog();
    }

    public void showDialog() {
        // Calling this again while the dialog is visible does nothing.
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    public void onCreateDialog() {
        // The context must be an Activity, since the extras come from its intent; any other
        // Context type fails this cast.
        Activity context = (Activity)mContext;
        Bundle params = context.getIntent().getExtras();
        // With no extras the fields keep their defaults: null url and theme, and both flags false.
        if (params != null) {
            mUrl = params.getString("url");
            customTheme = params.getString("theme");
            helpEnabled = params.getBoolean("helpEnabled");
            rateEnabled = params.getBoolean("rateEnabled");
        }

        mDialog = initAlertDialog(context);
    }

    public void cancel() {
        sendActionEvent("later");
        sendActionNotification(ACTION_CLOSE);
    }

    private AlertDialog initAlertDialog(Context context)
    {
        AlertDialog alertDialog = null;
        AlertDialog.Builder alertDialogBuilder;

        if (customTheme != null) {
            // A theme name that resolves to no style (an id of 0 or less) falls back to the
            // default dialog theme.
            int resourceId = ResourceUtils.getStyleId(context, customTheme);
            if (resourceId > 0)
                alertDialogBuilder = new AlertDialog.Builder(context, resourceId);
            else
                alertDialogBuilder = new AlertDialog.Builder(context);
        }
        else
            alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(ResourceUtils.getStringId(context, "cg__rate_desc"));
        alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(ResourceUtils.getStringId(context, "cg__rate_title"));
        alertDialog.setCanceledOnTouchOutside(false);

        if (rateEnabled) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(ResourceUtils.getStringId(context, "cg__rate_appstore")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // When no URL was passed, the review URL from the help module's configuration
                    // is used instead.
                    if (TextUtils.isEmpty(mUrl))
                        mUrl = HelpshiftContext.getCoreApi().getSDKConfigurationDM().getString("reviewUrl");

                    if (mUrl != null)
                        mUrl = mUrl.trim();
                    // The store opens only for a non-empty URL, but the "reviewed" event and the
                    // rate callback below are sent either way.
                    if (!TextUtils.isEmpty(mUrl))
                        gotoRateApp(mUrl);

                    sendActionEvent("reviewed");
                    sendActionNotification(ACTION_RATE);
                }
            });
        }

        if (helpEnabled) {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(ResourceUtils.getStringId(context, "cg__rate_feedback")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendActionEvent("feedback");
                    sendActionNotification(ACTION_FEEDBACK);

                    // The feedback event and callback have already fired, so if a
                    // conversation-related screen is already open, the click ends here without
                    // opening another support screen.
                    AppSessionConstants.Screen currentScreen = (AppSessionConstants.Screen) IMAppSessionStorage.getInstance().get("current_open_screen");
                    if (currentScreen == AppSessionConstants.Screen.NEW_CONVERSATION || currentScreen == AppSessionConstants.Screen.CONVERSATION
                            || currentScreen == AppSessionConstants.Screen.CONVERSATION_INFO || currentScreen == AppSessionConstants.Screen.SCREENSHOT_PREVIEW) {
                        return;
                    }

                    // Otherwise a support screen is started on top of the current activity and
                    // keeps that activity's full-screen state.
                    Intent intent = new Intent(mContext, ParentActivity.class);
                    intent.putExtra("support_mode", 1);
                    intent.putExtra("decomp", true);
                    intent.putExtra("showInFullScreen", ActivityUtil.isFullScreen((Activity) context));
                    intent.putExtra("isRoot", true);
                    intent.putExtra("search_performed", true);
                    context.startActivity(intent);
                }
            });
        }

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(ResourceUtils.getStringId(context, "cg__rate_close")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendActionEvent("later");
                sendActionNotification(ACTION_CLOSE);
            }
        });

        // Cancelling with the back key is reported the same way as the close button, as "later"
        // plus the close callback.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    void gotoRateApp(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url.trim()));
            // Skipped when no app can handle the URL, which keeps startActivity from throwing
            // ActivityNotFoundException.
            if (rateIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(rateIntent);
            }
        }
    }


    void sendActionEvent(String response) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "periodic");
        data.put("response", response);

        // The response is "reviewed", "feedback" or "later", and it is pushed only when
        // helpEnabled arrived through the extras as true.
        if (helpEnabled) {
            HelpshiftContext.getCoreApi().getAnalyticsEventDM().pushEvent(AnalyticsEventType.REVIEWED_APP, data);
        }
    }

    void sendActionNotification(int action) {
        if (mListener != null) {
            // Codes 101, 102 and 103 map to the rate, feedback and close callbacks; a null
            // listener or any other code does nothing.
            switch (action) {
                case ACTION_RATE:
                    mListener.onRateAction("go to rate");
                    break;
                case ACTION_FEEDBACK:
                    mListener.onFeedbackAction("go to feedback");
                    break;
                case ACTION_CLOSE:
                    mListener.onCloseUIAction("close rate");
                    break;
            }
        }
    }

    public void onDestroyView() {
    }
}
