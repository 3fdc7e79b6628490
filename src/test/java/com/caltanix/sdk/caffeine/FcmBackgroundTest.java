package com.caltanix.sdk.caffeine;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmBackgroundTest extends PushCase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeShowsItsNotificationWhoseTapReachesTheGame() throws Exception {
        call("CGSdkWrapper.install sandbox");
        PushHost.home();

        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"Gift\",\"body\":\"Open it\",\"payload\":\"gift=1\"}'");
        Notification left = notifications().get(0);
        assertEquals(ResourceUtils.getLayoutId(app, "dd_notification_layout"), left.contentView.getLayoutId());
        assertEquals("Gift", text(left.contentView, "notification_title"));
        assertEquals("Open it", text(left.contentView, "notification_body"));
        assertNull("nothing reaches the game before the tap", UnityHost.message("OnSdkReceiveNotificationMessage"));
        tapAndExpect("gift=1");
        assertEquals(DDUnityLaunchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        call("PushHost.fcmData '{\"type\":\"full_left\",\"title\":\"Banner\",\"body\":\"Big\",\"payload\":\"gift=2\"}'");
        Notification fullLeft = notifications().get(0);
        assertEquals(ResourceUtils.getLayoutId(app, "notification_banner_layout"), fullLeft.contentView.getLayoutId());
        assertEquals("Banner", text(fullLeft.bigContentView, "notification_title"));
        tapAndExpect("gift=2");

        call("PushHost.fcmData '{\"type\":\"full_right\",\"title\":\"Picture\",\"body\":\"Right\",\"payload\":\"gift=3\"}'");
        Notification fullRight = notifications().get(0);
        assertEquals("Picture", fullRight.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull("the default background as picture", fullRight.extras.get(Notification.EXTRA_PICTURE));
        tapAndExpect("gift=3");

        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"First\",\"payload\":\"gift=4\"}'");
        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"Second\",\"payload\":\"gift=5\"}'");
        for (Notification shown : notifications()) {
            if ("First".equals(text(shown.contentView, "notification_title"))) {
                shown.contentIntent.send();
            }
        }
        UnityHost.settle();
        assertEquals("the older notification keeps its own payload",
                "{\"channel\":\"google\",\"appState\":2,\"message\":\"gift=4\"}", UnityHost.message("OnSdkReceiveNotificationMessage"));
    }

    private void tapAndExpect(String payload) throws Exception {
        call("PushHost.tapNotification");
        assertEquals("{\"channel\":\"google\",\"appState\":2,\"message\":\"" + payload + "\"}", UnityHost.message("OnSdkReceiveNotificationMessage"));
    }

    private String text(RemoteViews views, String id) {
        return ((TextView) views.apply(app, null).findViewById(ResourceUtils.getId(app, id))).getText().toString();
    }
}
