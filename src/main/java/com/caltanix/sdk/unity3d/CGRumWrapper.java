/*
 * Forwards monitoring and event calls from Unity to the CGRum singleton. Service timings go
 * through one of two overloads. Events are wrapped in RumBaseEvent, or in RumTraceNormalEvent when
 * a JSON parameter string is given.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.events.RumBaseEvent;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CGRumWrapper {
    private static final String LOG_TAG = "CGRumWrapper";

    public static void traceServiceMonitoring(String serviceName, String serviceType,
                                              String serviceUrl, int serviceCode, int serviceStartTime,
                                              int serviceCostTime){
        CGRum.getInstance().traceServiceMonitoring(serviceName, serviceType,
                serviceUrl, serviceCode, serviceStartTime, serviceCostTime);
    }

    public static void traceServiceMonitoring(String serviceName, String serviceType,
                                              String serviceUrl, int serviceCode, int serviceStartTime,
                                              int serviceCostTime, String reqType, String requestParams,
                                              String serviceReply, long sessionRequest, long sessionResponse){
        // The trailing argument of the fuller CGRum overload is always passed as null from here.
        CGRum.getInstance().traceServiceMonitoring(serviceName, serviceType,
                serviceUrl, serviceCode, serviceStartTime, serviceCostTime, reqType, requestParams,
                serviceReply, sessionRequest, sessionResponse, null
        );
    }

    public static void trackEvent(String eventName) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "rum wrapper trace event token = " + eventName);
        RumBaseEvent event = new RumBaseEvent(eventName);
        CGRum.getInstance().traceEvent(event);
    }

    /**
     * Logs the event name, then picks the event type by whether params has content.
     */
    public static void trackEvent(String eventName, String params) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "rum wrapper trace event token = " + eventName);
        if(TextUtils.isEmpty(params)){
            // Null or empty params fall back to the plain overload, which logs the name a second
            // time.
            trackEvent(eventName);
        }else {
            try {
                // Gson rejects malformed text, and getAsJsonObject throws for valid JSON that is
                // not an object, such as an array. Both are caught below and printed, and the
                // event is not traced.
                JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
                RumTraceNormalEvent event = new RumTraceNormalEvent(eventName, jsonObject);
                CGRum.getInstance().traceEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
