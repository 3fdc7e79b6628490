// Plays the parts around the game that push notifications need: FCM and ADM delivering a token or a message to the app,
// the player sending the game to the background and back, tapping the latest notification, and coming back from the
// notification settings. Called from a calls file like a wrapper ("PushHost.fcmData '{"type":"left"}'").
package com.caltanix.example;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.caffeine.fcm.DDFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class PushHost {
    private static final String ADM_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private static final String ADM_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    /** FCM issues a new token to the app. */
    public static void fcmToken(String token) {
        Robolectric.setupService(DDFirebaseMessagingService.class).onNewToken(token);
    }

    /** FCM delivers a data message: the fields of a JSON object. */
    public static void fcmData(String json) throws Exception {
        Robolectric.setupService(DDFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("fcm", fields(json), null));
    }

    /** FCM delivers a notification message. */
    public static void fcmNotification(String title, String body) {
        Robolectric.setupService(DDFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("fcm", null, new RemoteMessage.Notification(title, body)));
    }

    /** ADM gives the app its registration id. */
    public static void admRegistered(String registrationId) {
        sendToApp(new Intent(ADM_REGISTRATION).putExtra("registration_id", registrationId));
    }

    /** ADM delivers a message: the fields of a JSON object as intent extras. */
    public static void admMessage(String json) throws Exception {
        Intent intent = new Intent(ADM_RECEIVE);
        for (Map.Entry<String, String> field : fields(json).entrySet()) {
            intent.putExtra(field.getKey(), field.getValue());
        }
        sendToApp(intent);
    }

    /** The player sends the game to the background. */
    public static void home() {
        UnityHost.controller.pause().stop();
    }

    /** The player brings the game back to the front. */
    public static void front() {
        UnityHost.controller.restart().resume();
    }

    /**
     * The player taps the latest notification.
     *
     * @return its title, or null when none is shown
     */
    public static String tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        Notification latest = shown.get(shown.size() - 1);
        latest.contentIntent.send();
        manager.cancelAll();
        CharSequence title = latest.extras.getCharSequence(Notification.EXTRA_TITLE);
        return title == null ? "(custom view)" : title.toString();
    }

    /** The player comes back from the notification settings screen the game opened, with notifications on or off. */
    public static void settingsBack(boolean enabled) {
        Activity activity = UnityHost.controller.get();
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
    }

    private static void sendToApp(Intent intent) {
        intent.setPackage(app().getPackageName());
        intent.addCategory(app().getPackageName());
        app().sendBroadcast(intent);
    }

    private static Map<String, String> fields(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
