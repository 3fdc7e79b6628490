/*
 * Builds a RUM event as two Gson objects. attributes holds app id, data version, event name,
 * device id, timestamp, session and user. properties holds app, SDK, device, network and signing
 * details. Subclasses add their own properties. toString nests properties inside attributes under
 * "properties" and serializes the result. trace logs the event and passes it to CGRum. Without a
 * current activity both objects stay empty.
 */
package com.caltanix.sdk.rum.events;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;

public class RumBaseEvent {
    private static final String LOG_TAG = "RumBaseEvent";
    private static CGLogUtil mLogUtil = new CGLogUtil("rum", RumBaseEvent.class.getSimpleName());
    public String eventName;
    protected JsonObject attributes;
    protected JsonObject properties;

    public RumBaseEvent(String event) {
        eventName = event;

        Activity currActivity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        String userId = (userInfo == null) ? null : userInfo.getUid();
        String versionName = DeviceUtils.getGameVersionName(currActivity);
        int versionCode = DeviceUtils.getGameVersionCode(currActivity);

        attributes = new JsonObject();
        properties = new JsonObject();

        // With no foreground activity the event keeps only eventName; attributes and properties
        // stay empty objects.
        if (currActivity == null)
            return;

        // Any exception stops filling, but the keys already added stay in place.
        try {
            attributes.addProperty("app_id", CGRum.getInstance().getAppId());
            attributes.addProperty("data_version", CGRum.getInstance().getAppVersion());
            attributes.addProperty("event", event);
            attributes.addProperty("rum_id", DeviceUtils.getAndroidId(currActivity));

            long liveTime = SystemUtil.getAppLiveTime();

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("rum ts :" + liveTime).build());

            // Uses the app live time when it is positive, otherwise wall-clock time; for example,
            // liveTime 0 gives System.currentTimeMillis().
            String ts = "" + (liveTime <= 0 ? System.currentTimeMillis() : liveTime);

            attributes.addProperty("ts", ts);

            // session_id and user_id are added only when non-empty, so they may be absent.
            if (!TextUtils.isEmpty(ContextUtils.getSessionId())) {
                attributes.addProperty("session_id", ContextUtils.getSessionId());
            }

            if (!TextUtils.isEmpty(userId)) {
                attributes.addProperty("user_id", userId);
            }

            properties.addProperty("app_version", versionName);
            properties.addProperty("app_build_code", versionCode);
            properties.addProperty("sdk_version", CGSdk.getSdkVersion());
            properties.addProperty("device", DeviceUtils.getDeviceName());
            properties.addProperty("os", DeviceUtils.getOsName());
            properties.addProperty("os_version", DeviceUtils.getOsVersion());
            properties.addProperty("android_id", DeviceUtils.getAndroidId(currActivity));
            properties.addProperty("http_status", "success");
            properties.addProperty("ip", ContextUtils.getExternalIp());

            String carryName = SystemUtil.getCarryName();
            if (!TextUtils.isEmpty(carryName)) {
                properties.addProperty("carrier", carryName);
            }

            String sha1 = DeviceUtils.getSHA1Signature(currActivity);
            properties.addProperty("sha-1", sha1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    public JsonObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Mutates attributes, so getAttributes afterwards also holds "properties". Repeat
            // calls replace the same key and give the same text.
            attributes.add("properties", properties);
            result = attributes.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void trace() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("RUM Trace event: " + eventName + " attributes = " + attributes.toString() + " properties = " + properties.toString()).build());

        CGRum.getInstance().traceEvent(this);
    }
}
