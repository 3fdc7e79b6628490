/*
 * Parses JSON strings from Unity into JSONObjects and hands them to the Google Analytics helper
 * singleton. When the text fails to parse, the call is logged and dropped, and nothing is reported
 * back to Unity.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.marketing.googleanalytics.CGGoogleanalyticsHelper;
import com.caltanix.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleAnalyticsWrapper {
    private static final String LOG_TAG = "CGGoogleAnalyticsWrapper";
    public static void setUserProperties(String properties) {
        try {
            // Empty or malformed text throws JSONException, so the properties are not set and only
            // the log line records it. An empty input is shown as "null" in that log.
            JSONObject userProperties = new JSONObject(properties);
            CGGoogleanalyticsHelper.getInstance().setUserPropertis(userProperties);
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.m,null,LOG_TAG,("CGGoogleAnalytics wrapper setUserPropertis error: " + (TextUtils.isEmpty(properties) ? "null" : properties)));
            e.printStackTrace();
        }
    }

    /**
     * trace event
     */
    public static void traceEvent(String eventName, String paramsJSON) {

        LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,String.format("caltanixGoogleAnalytics wrapper trace event eventName = %s, paramJson = %s", eventName, TextUtils.isEmpty(paramsJSON) ? "null" : paramsJSON));
        // A null or empty parameter string still traces the event, with null params.
        if (TextUtils.isEmpty(paramsJSON)) {
            CGGoogleanalyticsHelper.getInstance().traceEvent(eventName, null);
        } else {
            try {
                // Malformed parameters cancel the whole trace; the event is not sent without them.
                JSONObject params = new JSONObject(paramsJSON);
                CGGoogleanalyticsHelper.getInstance().traceEvent(eventName, params);
            } catch (JSONException e) {
                LogUtil.terminal(LogUtil.LogType.m,null,LOG_TAG,
                        ("CGGoogleAnalytics wrapper trackEvent error: " + (TextUtils.isEmpty(paramsJSON) ? "null" : paramsJSON)));
                e.printStackTrace();
            }
        }
    }
}
