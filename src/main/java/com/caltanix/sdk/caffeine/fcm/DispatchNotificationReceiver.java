/*
 * Handles taps on notifications posted by DDFirebaseMessagingService. It reads the JSON from the
 * "notification" extra and hands its payload to the app listener when a listener and a tracked
 * activity of the same package exist; if either is missing, it stores a flag and the payload for
 * later. Then it brings the app's launcher activity forward.
 */
package com.caltanix.sdk.caffeine.fcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchNotificationReceiver extends BroadcastReceiver {

    private static String LOG_TAG = DispatchNotificationReceiver.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        String notification = intent.getStringExtra("notification");
        CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("receive notification listener is: " + listener)
                .build());

        // Empty when no activity is tracked, which forces the save branch even if a listener is
        // registered.
        String packageName = ContextUtils.getCurrentActivity() != null ? ContextUtils.getCurrentActivity().getPackageName() : "";
        String notificationPackageName = null;
        String payload = "";

        JSONObject messageJson = null;
        try {
            // A null or malformed extra leaves notificationPackageName null and payload empty; the
            // launch below still happens.
            messageJson = new JSONObject(notification);
            if (messageJson.has("package_name")) {
                notificationPackageName = messageJson.getString("package_name");
            }
            if (messageJson.has("payload")) {
                payload = messageJson.getString("payload");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listener != null && !packageName.isEmpty()) {
            // When a listener and an activity exist but the package names differ, the payload is
            // neither delivered nor saved.
            if (notificationPackageName != null && notificationPackageName.equals(packageName)) {
                listener.onReceivePushNotification("google", ContextUtils.getIsAppInForeground(), payload);
            }
        }else {
            LocalStorageUtils.save(context, "push_reback_open", true);
            // The key is the package name plus "_push", for example com.example.app_push; without
            // package_name it becomes null_push.
            LocalStorageUtils.save(context, notificationPackageName + "_push", payload);

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("save notification: " + (notificationPackageName + "_push"))
                    .build());
        }

        ComponentName componentName = new ComponentName(context.getPackageName(), getLauncherClass(context.getPackageName(), context));
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setComponent(componentName);
        // Only NEW_TASK is set, which starting an activity from a receiver context requires;
        // without CLEAR_TASK, an existing task is brought forward rather than cleared.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("dispatch notification: " + notification)
                .build());

    }

    /**
     * Same lookup as in the service, but uses the given context's PackageManager.
     */
    private String getLauncherClass(String pName, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(pName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
        ResolveInfo info = resolves.iterator().next();
        if (info != null) {
            return info.activityInfo.name;
        }
        return null;
    }

}
