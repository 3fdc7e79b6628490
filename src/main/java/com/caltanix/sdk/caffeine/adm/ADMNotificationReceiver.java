/*
 * Broadcast receiver for ADM notifications. When a game listener is set and an activity is
 * current, it forwards the "notification" extra only if the broadcast's package_name matches the
 * running app. Without a listener or an activity, it saves the payload and a "push_reback_open"
 * flag to local storage. If a listener is set but the package differs, the payload is neither
 * forwarded nor saved. Every broadcast then brings the app's launcher activity to the front.
 */
package com.caltanix.sdk.caffeine.adm;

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

/*Type: receiver*/
public class ADMNotificationReceiver extends BroadcastReceiver {

    private static String LOG_TAG = ADMNotificationReceiver.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        CGSdk.OnReceivePushNotificationListener receivePushNotificationListener = CGSdk.getNotificationListener();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("receive ADM notification listener is: " + receivePushNotificationListener)
                .build());
        String notification = intent.getStringExtra("notification");
        String notificationPackageName = intent.getStringExtra("package_name");
        // Stays empty when no activity is current, which sends the broadcast down the save branch.
        String currentPackageName = "";

        if (ContextUtils.getCurrentActivity() != null)
            currentPackageName = ContextUtils.getCurrentActivity().getPackageName();

        if (receivePushNotificationListener != null && !currentPackageName.isEmpty()) {
            if (notificationPackageName != null && notificationPackageName.equals(currentPackageName)) {
                // Passes "amzon" as the channel label exactly as written, with the current
                // foreground state.
                receivePushNotificationListener.onReceivePushNotification("amzon", ContextUtils.getIsAppInForeground(), notification);
            }
        } else {
            LocalStorageUtils.save(context, "push_reback_open", true);
            // Key is the package plus "_push", so "com.example.game" gives
            // "com.example.game_push"; a missing package name gives "null_push".
            LocalStorageUtils.save(context, notificationPackageName + "_push", notification);

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("save ADM notification: " + (notificationPackageName + "_push"))
                    .build());
        }

        // Resolves the launcher activity of this receiver's own package, not the broadcast's
        // package_name.
        ComponentName componentName = new ComponentName(context.getPackageName(), getLauncherClass(context.getPackageName(), context));
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setComponent(componentName);
        // NEW_TASK is needed because a BroadcastReceiver context is not an activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("ADM dispatch notification: " + notification)
                .build());
    }

    private String getLauncherClass(String pkgName, Context context) {
        String launcherActivity = null;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(pkgName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // Takes the first launcher match; next() throws NoSuchElementException if the package
        // declares no launcher activity.
        ResolveInfo info = infos.iterator().next();
        if (info != null) {
            launcherActivity = info.activityInfo.name;
        }

        return launcherActivity;
    }
}
