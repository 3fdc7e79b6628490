/*
 * Handles Firebase Cloud Messaging callbacks: it forwards new push tokens by reflection and turns
 * each incoming message into either a listener callback or a system notification. Data messages
 * whose origin is "helpshift" are copied into a Bundle and passed to a reflected handlePush. Other
 * data messages are flattened into a JSON string; it goes to the app listener when an activity is
 * tracked and the app is in the foreground, and otherwise becomes a notification whose style
 * depends on the "type" key. Both notification builders make a broadcast PendingIntent to
 * DispatchNotificationReceiver that carries the JSON, apply an optional sound and images, and on
 * Android O and newer create a channel keyed by the package name before notify.
 */
package com.caltanix.sdk.caffeine.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DDFirebaseMessagingService extends FirebaseMessagingService {

    private static String LOG_TAG = DDFirebaseMessagingService.class.getSimpleName();
    /**
     * Shared logger for all instances, tagged with LOG_TAG; static initializers run in order, so
     * LOG_TAG is already set when this line runs.
     */
    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("onNewToken")
                .eTag("registerPushToken")
                .logs("FCM onNewToken: " + token)
                .build());

        // A null or empty token is only logged, and the reflected setter is skipped.
        if (!TextUtils.isEmpty(token)) {
            try {
                // The class and method are looked up by name, so that class need not be on the
                // compile classpath; if the lookup or call fails, the exception is printed and
                // logged and does not escape this callback.
                ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper", "setPushToken", new Class<?>[]{String.class}, new Object[]{token});
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.e)
                        .logs(String.format("tag:%s\n,%s", LOG_TAG, e.getMessage()))
                        .build());
            }

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("From: " + remoteMessage.getFrom())
                .build());


        try {
            // The delivery report is sent only when an activity is tracked and the SDK reports
            // itself installed; an exception here is logged and handling of the message continues.
            if (ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled()) {
                CGFcmHelper.getInstance().caffeinePushEventReport("delivered");
            }
        } catch (Exception e) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs(String.format("tag:%s\n,%s", LOG_TAG, e.getMessage()))
                    .build());
        }

        // A non-empty data map takes the data path; otherwise only the notification part, if
        // present, is used.
        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.size() > 0) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("receive data message:" + data.toString())
                    .build());

            //支持 Helpshift推送
            String origin = data.get("origin");
            if (origin != null && origin.equals("helpshift")) {
                // Copies every data entry into the Bundle as a string, because the reflected
                // handlePush takes a Context and a Bundle.
                Bundle bundle = new Bundle();
                for (String key : data.keySet()) {
                    bundle.putString(key, data.get(key));
                }
                try {
                    if (ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled()) {
                        ReflectionUtils.invokeInstanceMethod("com.helpshift.Core", "handlePush", new Class<?>[]{Context.class, Bundle.class}, new Object[]{DDFirebaseMessagingService.this, bundle});
                    }
                } catch (Exception e) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.e)
                            .logs(String.format("tag:%s\n,%s", LOG_TAG, e.getMessage()))
                            .build());
                }
            } else {
                try {
                    // Rebuilds the data map as JSON and also keeps the "payload" value aside for
                    // the listener; a JSONException on one key skips only that key.
                    JSONObject pushJson = new JSONObject();
                    String payload = "";
                    for (String key : data.keySet()) {
                        try {
                            if ("payload".equals(key)) {
                                payload = data.get(key);
                            }
                            pushJson.put(key, data.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With a tracked activity and the app in the foreground, no notification is
                    // posted: the listener gets only the payload (empty if absent) with foreground
                    // true, and the method returns before package_name is added.
                    if (ContextUtils.getCurrentActivity() != null && ContextUtils.getIsAppInForeground()) {
                        CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("receive notification listener is: " + listener)
                                .build());
                        if (listener != null) {
                            listener.onReceivePushNotification("google", true, payload);
                        }

                        return;
                    }

                    // package_name lets DispatchNotificationReceiver compare a tapped notification
                    // with the running app's package.
                    pushJson.put("package_name", getPackageName());
                    // getString throws when "type" is missing, which jumps to the outer catch and
                    // posts nothing; a type other than the three below also posts nothing, though
                    // the log line below still runs.
                    String notificationType = pushJson.getString("type");

                    if ("left".equals(notificationType)) {
                        sendCustomNotification(pushJson.toString(), false);
                    } else if ("full_left".equals(notificationType)) {
                        sendCustomNotification(pushJson.toString(), true);
                    } else if ("full_right".equals(notificationType)) {
                        sendNotification(pushJson.toString());
                    }

                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("sendNotification: " + pushJson.toString())
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (remoteMessage.getNotification() != null) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("receive notification message:" + ", title: " + title + ";body:" + body)
                        .build());

                // A null title or body becomes an empty string, so the listener always receives
                // both keys.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", title == null ? "" : title);
                    jsonObject.put("body", body == null ? "" : body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unlike the data path, the listener is called in either foreground state and
                // receives the real foreground flag, and no system notification is posted.
                if (ContextUtils.getCurrentActivity() != null) {
                    CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
                    if (listener != null) {
                        listener.onReceivePushNotification("google", ContextUtils.getIsAppInForeground(), jsonObject.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Builds a RemoteViews notification from the JSON in message; fullBanner selects the banner
     * layout and adds an expanded view.
     */
    private void sendCustomNotification(String message, boolean fullBanner) {

        // The current time in milliseconds, truncated to int, so successive pushes normally get
        // different ids and do not replace each other; the same value is the broadcast request
        // code, which keeps each PendingIntent's extras apart.
        int notificationId = (int) Calendar.getInstance().getTimeInMillis();

        Activity currentActivity = ContextUtils.getCurrentActivity();
        Context context;
        PendingIntent pendingIntent;
        ComponentName componentName;
        // With no tracked activity, the service itself is the context and the component is the
        // package's launcher activity.
        if (currentActivity == null) {
            context = this;
            String packageName = getPackageName();
            String launchActivity = getLauncherClass(getPackageName());
            componentName = new ComponentName(packageName, launchActivity);
        } else {
            context = currentActivity.getApplicationContext();
            componentName = currentActivity.getComponentName();
        }

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setComponent(componentName);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent.getActivity(context, 0, mainIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

        // Tapping the notification goes through DispatchNotificationReceiver, which gets the whole
        // JSON string in the "notification" extra.
        Intent intent = new Intent(context, DispatchNotificationReceiver.class);
        intent.putExtra("notification", message);
        // FLAG_IMMUTABLE is added only from API 23, where it exists; FLAG_UPDATE_CURRENT replaces
        // the extras when a PendingIntent with the same request code already exists.
        pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // A one-element array, so the download thread below can store the bitmap from inside the
        // anonymous Runnable.
        final Bitmap[] icon = {null};
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Layout choice: fullBanner uses notification_banner_layout; otherwise
        // dd_notification_layout if the app defines it (id > 0), else notification_layout.
        // layoutId is kept so the right background container can be picked later.
        String layout = "dd_notification_layout";
        int layoutId = ResourceUtils.getLayoutId(context, layout);
        String packageName = context.getPackageName();
        if (fullBanner) {
            layout = "notification_banner_layout";
        } else if (!(layoutId > 0)) {
            layout = "notification_layout";
        }

        int contentLayoutId = ResourceUtils.getLayoutId(context, layout);
        RemoteViews remoteViews;
        RemoteViews remoteExViews;
        remoteViews = new RemoteViews(packageName, contentLayoutId);

        // The expanded view is always inflated, but it is attached to the builder only in banner
        // mode.
        int exLayoutId = ResourceUtils.getLayoutId(context, "notification_ex_layout");
        remoteExViews = new RemoteViews(packageName, exLayoutId);

        try {
            String noti_title = "";
            String noti_body = "";
            String background = "";
            String banner = "";
            JSONObject messageJson = new JSONObject(message);

            // Color is applied by putting an unclosed font tag in front and rendering through
            // Html.fromHtml; for example, title_color "#FF0000" and title "Hi" give <font
            // color='#FF0000'>Hi.
            if (messageJson.has("title")) {
                StringBuilder title = new StringBuilder();
                if (messageJson.has("title_color")) {
                    title.append(String.format("<font color='%s'>", messageJson.getString("title_color")));
                }
                title.append(messageJson.getString("title"));
                noti_title = title.toString();
                remoteViews.setTextViewText(ResourceUtils.getId(context, "notification_title"), Html.fromHtml(noti_title));
                if (fullBanner) {
                    remoteExViews.setTextViewText(ResourceUtils.getId(context, "notification_title"), Html.fromHtml(noti_title));
                }
            }
            if (messageJson.has("body")) {
                StringBuilder body = new StringBuilder();
                if (messageJson.has("body_color")) {
                    body.append(String.format("<font color='%s'>", messageJson.getString("body_color")));
                }
                body.append(messageJson.getString("body"));
                noti_body = body.toString();
                remoteViews.setTextViewText(ResourceUtils.getId(context, "notification_body"), Html.fromHtml(noti_body));
                if (fullBanner) {
                    remoteExViews.setTextViewText(ResourceUtils.getId(context, "notification_body"), Html.fromHtml(noti_body));
                }
            }
            // sound names a raw resource; a name that does not resolve gives identifier 0, and the
            // system default sound is kept.
            if (messageJson.has("sound")) {
                int sound = context.getResources().getIdentifier(messageJson.getString("sound"), "raw", context.getPackageName());
                if (sound > 0) {
                    defaultSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
                }
            }
            // background and banner name drawables; a missing key or a name that does not resolve
            // falls back to dd_custom_background or dd_custom_banner.
            if (messageJson.has("background")) {
                int resource = context.getResources().getIdentifier(messageJson.getString("background"), "drawable", context.getPackageName());
                if (resource > 0) {
                    background = messageJson.getString("background");
                } else {
                    background = "dd_custom_background";
                }
            } else {
                background = "dd_custom_background";
            }

            if (messageJson.has("banner")) {
                int resource = context.getResources().getIdentifier(messageJson.getString("banner"), "drawable", context.getPackageName());
                if (resource > 0) {
                    banner = messageJson.getString("banner");
                } else {
                    banner = "dd_custom_banner";
                }
            } else {
                banner = "dd_custom_banner";
            }

            // icon is a URL fetched on a separate thread. This thread waits a fixed 2.5 seconds
            // and uses whatever has arrived, so a slower download leaves icon[0] null at the check
            // below, and the bundled dd_custom_icon is used.
            if (messageJson.has("icon")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(messageJson.getString("icon"));
                            try (InputStream in = url.openConnection().getInputStream()) {
                                icon[0] = BitmapFactory.decodeStream(in);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(runnable).start();
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (icon[0] == null) {
                icon[0] = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("dd_custom_icon", "drawable", context.getPackageName()));
            }

            remoteViews.setImageViewBitmap(ResourceUtils.getId(context, "notification_icon"), icon[0]);
            // The background container depends on the layout: noti_ba_layout with the banner
            // drawable in banner mode, custom_layout for dd_notification_layout, and noti_layout
            // for the fallback layout, the last two with the background drawable.
            remoteViews.setInt(ResourceUtils.getId(context, fullBanner ? "noti_ba_layout" : (layoutId > 0 ? "custom_layout" : "noti_layout")),
                    "setBackgroundResource", context.getResources().getIdentifier(fullBanner ? banner : background, "drawable", context.getPackageName()));
            if (fullBanner) {
                // In banner mode the collapsed view shows the banner and the expanded view shows
                // the background.
                remoteExViews.setInt(ResourceUtils.getId(context, "noti_ex_layout"), "setBackgroundResource", context.getResources().getIdentifier(background, "drawable", context.getPackageName()));
            }
        } catch (Exception ex) {
            // A parsing or resource error is printed, and the notification is still posted with
            // whatever view content was set before the failure.
            ex.printStackTrace();
        }
        NotificationCompat.Builder notificationBuilder = null;
        // DecoratedCustomViewStyle and the big content view are used only in banner mode.
        if (fullBanner) {
            notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteExViews)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setCustomContentView(remoteViews)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the channel whose id matches the builder's (the package name) must exist; a
        // NameNotFoundException while naming it is printed, and notify still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                createNotificationChannel(notificationManager, defaultSound);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager notificationManager, Uri defaultSound) throws PackageManager.NameNotFoundException {
        Activity currentActivity = ContextUtils.getCurrentActivity();
        Context context;
        if (currentActivity == null) {
            context = this;
        } else {
            context = currentActivity.getApplicationContext();
        }
        String packageName = context.getPackageName();
        int resourceId = context.getPackageManager()
                .getPackageInfo(packageName, 0).applicationInfo.labelRes;
        // If labelRes is 0, which happens when the label is a literal string rather than a
        // resource, getString throws Resources.NotFoundException.
        String name = context.getResources().getString(resourceId);
        NotificationChannel notificationChannel = new NotificationChannel(packageName, name, NotificationManager.IMPORTANCE_DEFAULT);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        notificationChannel.setSound(defaultSound, audioAttributes);
        notificationChannel.setDescription("Northwind Studio app");
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Posts a standard notification in BigPictureStyle: title and body as HTML-colored text, the
     * icon URL as the large icon and the background URL as the big picture.
     */
    private void sendNotification(String message) {
        try {
            Activity currentActivity = ContextUtils.getCurrentActivity();
            Context context;
            PendingIntent pendingIntent;
            ComponentName componentName;
            if (currentActivity == null) {
                context = this;
                String packageName = getPackageName();
                String launchActivity = getLauncherClass(getPackageName());
                componentName = new ComponentName(packageName, launchActivity);
            } else {
                context = currentActivity.getApplicationContext();
                componentName = currentActivity.getComponentName();
            }
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setComponent(componentName);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent.getActivity(context, 0, mainIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

            Intent intent = new Intent(context, DispatchNotificationReceiver.class);
            intent.putExtra("notification", message);
            // The request code and notificationId are read from the clock separately, so they can
            // differ by a millisecond; each one still changes from push to push.
            pendingIntent = PendingIntent.getBroadcast(context, (int) Calendar.getInstance().getTimeInMillis(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            int notificationId = (int) Calendar.getInstance().getTimeInMillis();
            int smallIcon = context.getApplicationInfo().icon;
            JSONObject messageJson = new JSONObject(message);
            String finalTitle = "", finalBody = "";
            final Bitmap[] background = {null}, icon = {null};
            if (messageJson.has("title")) {
                StringBuilder title = new StringBuilder();
                if (messageJson.has("title_color")) {
                    title.append(String.format("<font color='%s'>", messageJson.getString("title_color")));
                }
                title.append(messageJson.getString("title"));
                finalTitle = title.toString();
            }
            if (messageJson.has("body")) {
                StringBuilder body = new StringBuilder();
                if (messageJson.has("body_color")) {
                    body.append(String.format("<font color='%s'>", messageJson.getString("body_color")));
                }
                body.append(messageJson.getString("body"));
                finalBody = body.toString();
            }
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (messageJson.has("sound")) {
                int sound = context.getResources().getIdentifier(messageJson.getString("sound"), "raw", context.getPackageName());
                if (sound > 0) {
                    defaultSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
                }
            }
            // Unlike sendCustomNotification, background here is a URL, not a drawable name. One
            // thread downloads background and then icon, and an exception on the first skips the
            // second.
            if (messageJson.has("background") || messageJson.has("icon")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (messageJson.has("background")) {
                                URL url = new URL(messageJson.getString("background"));
                                try (InputStream in = url.openConnection().getInputStream()) {
                                    background[0] = BitmapFactory.decodeStream(in);
                                }
                            }
                            if (messageJson.has("icon")) {
                                URL url = new URL(messageJson.getString("icon"));
                                try (InputStream in = url.openConnection().getInputStream()) {
                                    icon[0] = BitmapFactory.decodeStream(in);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // This sleep is not in its own try, so an InterruptedException goes to the outer
                // catch and nothing is posted; images not ready after 2.5 seconds fall back to the
                // bundled drawables.
                Thread.sleep(2500);
            }
            if (background[0] == null) {
                background[0] = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("dd_custom_background", "drawable", context.getPackageName()));
            }
            if (icon[0] == null) {
                icon[0] = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("dd_custom_icon", "drawable", context.getPackageName()));
            }

            // bigLargeIcon(null) hides the large icon in the expanded view, so only the picture
            // shows there.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(icon[0])
                    .setContentTitle(Html.fromHtml(finalTitle))
                    .setContentText(Html.fromHtml(finalBody))
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(background[0])
                            .bigLargeIcon(null))
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Unlike the custom path, a failure creating the channel skips notify, because
                // both steps are inside one try.
                createNotificationChannel(notificationManager, defaultSound);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first activity in pName that handles MAIN with the LAUNCHER category. If there
     * is none, iterator().next() throws NoSuchElementException before the null check is reached.
     */
    private String getLauncherClass(String pName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(pName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
        ResolveInfo info = resolves.iterator().next();
        if (info != null) {
            return info.activityInfo.name;
        }
        return null;
    }
}
