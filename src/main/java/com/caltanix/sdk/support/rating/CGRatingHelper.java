/*
 * Shows a store rating dialog, opens the store page directly, or starts the in-app review flow,
 * all through one shared instance. initialize must run first: it stores the expected package name,
 * creates the review manager and asynchronously requests the review info that inAppReview needs.
 * Each public entry point returns early until initialize has run. showRateAlert hands its settings
 * to RateReviewFragment by writing extras onto the current activity's intent before building the
 * dialog, and the dialog reads them back. Button results go to the listener held in the static
 * rateListener, and analytics events are pushed only when the help module is enabled.
 */
package com.caltanix.sdk.support.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.support.CGSupport;
import com.caltanix.sdk.support.rating.ui.RateReviewFragment;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.helpshift.analytics.AnalyticsEventType;
import com.helpshift.util.HelpshiftContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * rating for google play only
 */

public class CGRatingHelper extends BaseSupportHelper {

    private static final String LOG_TAG = "CGRatingHelper";
    /**
     * Formats to "4.0.14.0.0" and is only written to the log during initialize.
     */
    private static final String SUB_MODULE_VERSION =
            String.format("%s.%s", "4.0.14.0", 0);

    //listener to notify rate result
    private static OnAlertToRateListener rateListener = null;

    /**
     * Callbacks fired by RateReviewFragment, one per dialog button; each receives a fixed text
     * describing the action.
     */
    public interface OnAlertToRateListener {
        void onRateAction(String result);
        void onFeedbackAction(String result);
        void onCloseUIAction(String result);
    }

    private static String mRatingTheme = null;
    /**
     * The package name is appended directly as the id query value, so showRateAlert and gotoRating
     * build the store details URL for whatever name they are given.
     */
    private static String RATE_URL = "https://play.google.com/store/apps/details?id=";
    private static final CGRatingHelper instance = new CGRatingHelper();
    private static CGLogUtil mLogUtil = new CGLogUtil("support", LOG_TAG);

    private RateReviewFragment mFragment;
    private boolean helpEnabled;
    private String mPkgName;

    /**
     * Set at the end of initialize, before the asynchronous review request has completed;
     * showRateAlert, gotoRating and inAppReview check it first.
     */
    private boolean ismoduleInitialized = false;

    private ReviewManager mInAppReviewManager;
    /**
     * Stays null until the review flow request succeeds, and stays null if it fails, in which case
     * inAppReview only logs.
     */
    private ReviewInfo mReviewInfo;

    private CGRatingHelper() {
    }

    public static CGRatingHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject paramsJsonObj) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("caltanix rating init!").build());

        // initialize package name
        mPkgName = paramsJsonObj.getString("pkgname");
        // initialize in app review
        mInAppReviewManager = ReviewManagerFactory.create(ContextUtils.getCurrentActivity());
        // The request runs asynchronously, so initialize returns before mReviewInfo is filled, and
        // an inAppReview call made right afterwards may still find it null.
        Task<ReviewInfo> request = mInAppReviewManager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("request.addOnCompleteListener success").build());
                    mReviewInfo = task.getResult();
                } else {
                    // There was some problem, log or handle the error code.
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("flow.addOnCompleteListener failed").build());
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        });

        ismoduleInitialized = true;
    }

    /**
     * The listener is stored statically and read by each RateReviewFragment when it is
     * constructed, so it must be registered before a dialog is shown for that dialog to report its
     * results.
     */
    public void registerRateListener(OnAlertToRateListener listener) {
        rateListener = listener;
    }

    public OnAlertToRateListener getRateListener() {
        return rateListener;
    }

    /**
     * The theme name is put on the intent at the next showRateAlert, and the dialog resolves it to
     * a style.
     */
    public void setRateTheme(String style)
    {
        mRatingTheme = style;
        if (mFragment != null)
            mFragment = null;
    }

    public void showRateAlert(String packageName)
    {
        if (!ismoduleInitialized) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating module isn`t inited").build());
            return;
        }

        // Queried only while false, so once the help module reports enabled, the flag stays true
        // for this instance.
        if (!helpEnabled)
            helpEnabled = CGSupport.getInstance().isHelperEnabled("helpshift");

        startRateFragment(RATE_URL+packageName);
    }

    public void gotoRating(String packageName)
    {
        if (!ismoduleInitialized) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating module isn`t inited").build());
            return;
        }

        // Trimming removes whitespace carried in from packageName before the URI is parsed.
        String url = RATE_URL+packageName;
        url = url.trim();
        gotoRateApp(url);
        if (!helpEnabled)
            helpEnabled = CGSupport.getInstance().isHelperEnabled("helpshift");
        // The "reviewed" event is sent whether or not the store could be opened, and it only
        // reaches analytics if helpEnabled was set just above.
        sendActionEvent("reviewed");
    }

    public void inAppReview(Activity activity) {
        if (!ismoduleInitialized) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating module isn`t inited").build());
            return;
        }

        if (mInAppReviewManager == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating mInAppReviewManager isn null").build());
            return;
        }

        if (mReviewInfo == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: rating mReviewInfo isn null").build());
            return;
        }

        // launchReviewFlow is started on the activity's UI thread whatever thread calls this
        // method; the completion callback only logs, since the result does not tell whether a
        // review was left.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Task<Void> flow = mInAppReviewManager.launchReviewFlow(activity, mReviewInfo);
                flow.addOnCompleteListener(t -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("flow.addOnCompleteListener success").build());
                });
            }
        });
    }

    private void startRateFragment(String url)
    {
        Activity activity = ContextUtils.getCurrentActivity();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url))
            rateIntent.setData(Uri.parse(url.trim()));

        // RateReviewFragment reads url, theme, helpEnabled and rateEnabled from this intent in its
        // constructor, so these extras must be set before the fragment is created below.
        activity.getIntent().putExtra("helpEnabled", helpEnabled);
        // The dialog is built only when the URL is non-empty and some installed app can handle it;
        // otherwise nothing is shown.
        if (!TextUtils.isEmpty(url) && rateIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.getIntent().putExtra("url", url);
            if (mRatingTheme != null)
                activity.getIntent().putExtra("theme", mRatingTheme);

            // The rate button appears only when the running app's package matches the pkgname
            // given to initialize.
            if (activity.getPackageName().equals(mPkgName))
                activity.getIntent().putExtra("rateEnabled", true);

            // Any dialog still showing is dismissed before a new one replaces it, so at most one
            // dialog from this helper stays visible.
            if (mFragment != null)
                mFragment.dismiss();
            mFragment = new RateReviewFragment(activity);

            mFragment.showDialog();
        }
    }

    void gotoRateApp(String url) {
        if (!TextUtils.isEmpty(url)) {
            Activity activity = ContextUtils.getCurrentActivity();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(url));
            // Checking resolveActivity first keeps startActivity from throwing
            // ActivityNotFoundException when no app handles the URL; in that case the call does
            // nothing.
            if (rateIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(rateIntent);
            }
        }
    }

    void sendActionEvent(String response) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "periodic");
        data.put("response", response);

        // The event data is always built, but it is only pushed when the help module is enabled.
        if (helpEnabled) {
            HelpshiftContext.getCoreApi().getAnalyticsEventDM().pushEvent(AnalyticsEventType.REVIEWED_APP, data);
        }
    }

    @Override
    public void onStop() {
        // Only hides the dialog; the reference is kept until onDestroy clears it.
        if (mFragment != null)
            mFragment.dismiss();
    }

    @Override
    public void onDestroy() {
        if (mFragment != null)
            mFragment = null;
    }

}
