// Stand-in for the Adjust SDK's Adjust entry point (Adjust 4.x is not available here). It keeps the config it was
// started with, the events tracked, the push token, the offline mode and whether the app is paused. Adjust's servers
// are not reached: an attribution (and with it the adid) arrives only when a test calls attribute().
package com.adjust.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();
    public static String pushToken;
    public static boolean offlineMode;
    public static boolean paused = true;
    private static String adid;

    public static String getSdkVersion() {
        return "android4.28.2";
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void setOfflineMode(boolean enabled) {
        offlineMode = enabled;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            events.add(event);
        }
    }

    public static void onPause() {
        paused = true;
    }

    public static void onResume() {
        paused = false;
    }

    /**
     * Adjust's servers attribute the install: the adid becomes known and the app's listener hears of it.
     */
    public static void attribute(AdjustAttribution attribution) {
        adid = attribution.adid;
        if (config != null && config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }
}
