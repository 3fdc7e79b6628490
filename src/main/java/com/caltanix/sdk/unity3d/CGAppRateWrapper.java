package com.caltanix.sdk.unity3d;

import android.app.Activity;

import com.caltanix.sdk.support.rating.CGRatingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

public class CGAppRateWrapper {

    private static String gameObject;

    // rate output inner class.
    static class RatingDelegate implements CGRatingHelper.OnAlertToRateListener {
        @Override
        public void onRateAction(String link) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickRate", link);
        }

        @Override
        public void onFeedbackAction(String feedbackId) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClickFeedback", feedbackId);
        }

        @Override
        public void onCloseUIAction(String remindLaterAlertNode) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGAppRateClose", remindLaterAlertNode);
        }
    }

    public static void setGameObject(String name) {
        gameObject = name;
        CGRatingHelper.getInstance().registerRateListener(new RatingDelegate());
    }

    public static void showAppRate() {
        final Activity activity = ContextUtils.getCurrentActivity();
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
