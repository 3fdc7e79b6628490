// Stand-in for Helpshift's com.helpshift.support.Support (Helpshift SDK 7.x): conversations and FAQs open
// ParentActivity, and the unread count is answered from the stand-in's own count.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.helpshift.Core;
import com.helpshift.support.activities.ParentActivity;

public class Support implements Core.ApiProvider {
    private static final Support instance = new Support();

    public static String sdkLanguage;
    // the config of the latest conversation or FAQs shown
    public static ApiConfig apiConfig;
    // unread messages of the logged-in user: 0 unless a test sets it
    public static int notificationCount;

    public static final class EnableContactUs {
        public static final Integer ALWAYS = 0;
        public static final Integer NEVER = 1;
        public static final Integer AFTER_VIEWING_FAQS = 2;
        public static final Integer AFTER_MARKING_ANSWER_UNHELPFUL = 3;
    }

    public static Support getInstance() {
        return instance;
    }

    public static void setSDKLanguage(String language) {
        sdkLanguage = language;
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        show(activity, config, 1);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        show(activity, config, 0);
    }

    private static void show(Activity activity, ApiConfig config, int supportMode) {
        if (Core.application == null) {
            return;
        }
        apiConfig = config;
        Intent intent = new Intent(activity, ParentActivity.class);
        intent.putExtra("support_mode", supportMode);
        intent.putExtra("language", sdkLanguage);
        activity.startActivity(intent);
    }

    /**
     * Answers the cached count, then the server's, to {@code success}; {@code failure} gets -1 when no user is logged in.
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        if (Core.user == null) {
            Bundle error = new Bundle();
            error.putInt("value", -1);
            failure.sendMessage(failure.obtainMessage(0, error));
            return;
        }
        for (boolean cache : new boolean[]{true, false}) {
            Bundle count = new Bundle();
            count.putInt("value", notificationCount);
            count.putBoolean("cache", cache);
            success.sendMessage(success.obtainMessage(0, count));
        }
    }

    public static Integer getNotificationCount() {
        return Core.user == null ? 0 : notificationCount;
    }
}
