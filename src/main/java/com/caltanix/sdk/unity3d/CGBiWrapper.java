/*
 * Forwards a Unity analytics event to CGBi after parsing its parameters as a JSON object.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CGBiWrapper {


    public static void traceEvent(String eventName, String params) {
        try {
            // Parameters that are not valid JSON are logged as an error and the event is dropped.
            JSONObject jsonObject = new JSONObject(params);
            CGBi.getInstance().traceEvent(eventName, jsonObject);
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, "CGBiWrapper", "traceEvent " + eventName + ": params are not JSON, the event is not traced: " + e.getMessage());
        }
    }
}
