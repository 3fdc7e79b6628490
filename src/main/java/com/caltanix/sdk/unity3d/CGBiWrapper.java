package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.bi.CGBi;

import org.json.JSONException;
import org.json.JSONObject;

public class CGBiWrapper {


    public static void traceEvent(String eventName, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            CGBi.getInstance().traceEvent(eventName, jsonObject);
        } catch (JSONException e) {
        }
    }
}
