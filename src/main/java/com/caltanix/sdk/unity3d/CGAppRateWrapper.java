/*
 * Exposes the rating prompt, the store page and the in-app review to Unity through the
 * CGRatingHelper singleton. setGameObject stores the target name and registers a new
 * RatingDelegate, which forwards each rating UI result string to Unity unchanged.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

public class CGAppRateWrapper {

    /**
     * Read by RatingDelegate each time a message is sent.
     */
    private static String gameObject;

    // rate output inner class.
    static class RatingDelegate implements CGRatingHelper.OnAlertToRateListener {
        /**
         * Each of the three listener events maps to its own Unity callback name.
         */
        @Override
        public void onRateAction(String result) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickRate", result);
        }

        @Override
        public void onFeedbackAction(String result) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickFeedback", result);
        }

        @Override
        public void onCloseUIAction(String result) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClose", result);
        }
    }

    public static void setGameObject(String name) {
        gameObject = name;
        // A new listener instance is registered on every call.
        CGRatingHelper.getInstance().registerRateListener(new RatingDelegate());
    }

    public static void showAppRate() {
        final Activity activity = ContextUtils.getCurrentActivity();
        // The package name comes from the current activity, so that activity must be non-null
        // here.
        CGRatingHelper.getInstance().showRateAlert(activity.getPackageName());
    }

    public static void setTheme(String theme) {
        CGRatingHelper.getInstance().setRateTheme(theme);
    }

    public static void gotoAppStore() {
        Activity activity = ContextUtils.getCurrentActivity();
        CGRatingHelper.getInstance().gotoRating(activity.getPackageName());
    }

    public static void inAppReview() {
        Activity activity = ContextUtils.getCurrentActivity();
        CGRatingHelper.getInstance().inAppReview(activity);
    }
}
