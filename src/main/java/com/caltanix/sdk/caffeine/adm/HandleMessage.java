package com.caltanix.sdk.caffeine.adm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an ADM message as a notification; its tap goes to ADMNotificationReceiver.
 */
public class HandleMessage {

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", CGAdmHelper.LOG_TAG);

    /**
     * @param message {"message":..., "title":...}
     */
    public static void sendADMNotification(Context context, String message) {
        if (context == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("ADM notification without a context: " + message).build());
            return;
        }
        try {
            JSONObject messageJson = new JSONObject(message);
            int notificationId = (int) System.currentTimeMillis();
            String packageName = context.getPackageName();

            Intent intent = new Intent(context, ADMNotificationReceiver.class);
            intent.putExtra("notification", message);
            intent.putExtra("package_name", packageName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                notificationManager.createNotificationChannel(new NotificationChannel(packageName, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, packageName)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(messageJson.optString("title"))
                    .setContentText(messageJson.optString("message"))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("ADM notification: " + message).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
