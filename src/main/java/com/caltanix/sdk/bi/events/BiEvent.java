package com.caltanix.sdk.bi.events;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.bi.BiEventDispatcher;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public abstract class BiEvent implements Proguard {
    private static final CGLogUtil mLogUtil = new CGLogUtil("bi", BiEvent.class.getSimpleName());

    private final EventTag eventTag;
    private final JsonObject attributes = new JsonObject();
    protected final JsonObject properties = new JsonObject();

    public BiEvent(String eventName, EventTag eventTag) {
        this.eventTag = eventTag;

        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();

        try {
            attributes.addProperty("app_id", BiEventDispatcher.getAppId());
            attributes.addProperty("data_version", BiEventDispatcher.getDataVersion());
            attributes.addProperty("event", eventName);
            attributes.addProperty("user_id", userInfo == null ? null : userInfo.getUid());

            String sessionId = ContextUtils.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                attributes.addProperty("session_id", sessionId);
            }

            long liveTime = SystemUtil.getAppLiveTime();
            attributes.addProperty("ts", String.valueOf(liveTime <= 0 ? System.currentTimeMillis() : liveTime));

            properties.addProperty("sdk_version", CGSdk.getSdkVersion());
            properties.addProperty("os", DeviceUtils.getOsName());
            properties.addProperty("os_version", DeviceUtils.getOsVersion());
            properties.addProperty("device", DeviceUtils.getDeviceName());

            String ip = ContextUtils.getExternalIp();
            if (!TextUtils.isEmpty(ip)) {
                properties.addProperty("ip", ip);
            }

            if (activity != null) {
                properties.addProperty("app_version", DeviceUtils.getGameVersionName(activity));
                properties.addProperty("android_id", DeviceUtils.getAndroidId(activity));

                long installTs = getInstallTs(activity);
                if (installTs > 0) {
                    properties.addProperty("install_ts", installTs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long getInstallTs(Activity activity) {
        long installTs = LocalStorageUtils.getFirstLaunchTs(activity);
        String createdTs = LocalStorageUtils.retrieve(activity, "created_ts", "");
        if (!TextUtils.isEmpty(createdTs)) {
            try {
                long userCreatedTs = Long.parseLong(new JSONObject(createdTs).getString("created_ts"));
                installTs = installTs > 0 ? Math.min(installTs, userCreatedTs) : userCreatedTs;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installTs;
    }

    public EventTag getEventTag() {
        return eventTag;
    }

    public void trace() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("BI Trace event: " + toString()).build());

        CGBi.getInstance().traceEvent(this);
    }

    @Override
    public String toString() {
        attributes.add("properties", properties);
        return attributes.toString();
    }
}
