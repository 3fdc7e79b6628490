/*
 * Forwards Unity event tracking and attribution queries to the CGAdjustHelper singleton, logging
 * each tracked event token. Event parameters arrive as a JSON object string and are flattened into
 * a string map before they are forwarded.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CGAdjustWrapper {

    private static final String LOG_TAG = "CGAdjustWrapper";

    public static void adjustTrackEvent(String eventToken) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "adjust wrapper trace event token = " + eventToken);
        CGAdjustHelper.getInstance().adjustTrackEvent(eventToken);
    }

    public static void adjustTrackEvent(String eventToken, String params) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "adjust wrapper trace event token = " + eventToken);
        // A null or empty params string falls back to the one-argument overload, which logs the
        // token a second time.
        if (TextUtils.isEmpty(params)) {
            adjustTrackEvent(eventToken);
        } else {
            try {
                // Values are read with getString, so {"level": 5} becomes "level" to "5";
                // malformed JSON prints a stack trace and the event is not tracked at all.
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                HashMap<String, String> map = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, jsonObject.getString(key));
                }

                CGAdjustHelper.getInstance().adjustTrackEvent(eventToken, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static String getCampaign() {
        return CGAdjustHelper.getInstance().getCampaign();
    }

    public static boolean isHighQualityUserFromAds() {
        return CGAdjustHelper.getInstance().isHighQualityUserFromAds();
    }

    public static String getAdjustId() {
        return CGAdjustHelper.getInstance().getAdjustId();
    }
}
