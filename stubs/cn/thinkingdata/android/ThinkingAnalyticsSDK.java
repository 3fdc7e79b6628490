// Stand-in for ThinkingData's ThinkingAnalyticsSDK (the ThinkingData Android SDK is not available here). One instance per
// app id keeps what it would send to ta_server_url: each track and user operation as a record
// {"#type", "#event_name", "#distinct_id", "#account_id", "properties"}, and the auto-tracked event types enabled.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new ConcurrentHashMap<>();

    public final String appId;
    public final String serverUrl;
    public String distinctId;
    public String accountId;
    public final List<AutoTrackEventType> autoTrack = new CopyOnWriteArrayList<>();
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public void identify(String identity) {
        distinctId = identity;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        for (AutoTrackEventType type : eventTypes) {
            if (!autoTrack.contains(type)) {
                autoTrack.add(type);
            }
        }
    }

    public void login(String loginId) {
        accountId = loginId;
    }

    public void logout() {
        accountId = null;
    }

    public void clearSuperProperties() {
        // the SDK sets no super properties, so there are none to clear
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public void user_set(JSONObject properties) {
        record("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add", null, properties);
    }

    private void record(String type, String eventName, JSONObject properties) {
        try {
            JSONObject data = new JSONObject();
            data.put("#type", type);
            data.put("#event_name", eventName);
            data.put("#distinct_id", distinctId);
            data.put("#account_id", accountId);
            data.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
            records.add(data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
