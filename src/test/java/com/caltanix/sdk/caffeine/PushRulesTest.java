package com.caltanix.sdk.caffeine;

import android.content.Context;
import android.content.Intent;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.caffeine.fcm.DispatchNotificationReceiver;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.helpshift.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushCase {

    @Test
    public void backgroundMessagesWithoutAKnownTypeOrForAnotherPackageReachNobody() throws Exception {
        call("CGSdkWrapper.install sandbox");
        PushHost.home();
        call("PushHost.fcmData '{\"title\":\"no type\",\"payload\":\"gift=1\"}'");
        call("PushHost.fcmData '{\"type\":\"center\",\"title\":\"unknown type\",\"payload\":\"gift=2\"}'");
        call("PushHost.fcmData '{\"origin\":\"helpshift\",\"message\":\"agent replied\"}'");
        assertTrue(notifications().isEmpty());
        assertNull(UnityHost.message("OnSdkReceiveNotificationMessage"));
        assertEquals("Helpshift's own push goes to Helpshift", "agent replied", Core.pushes.get(0).getString("message"));
        assertEquals("each was still delivered", 3, server.caffeine().events().size());

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, DispatchNotificationReceiver.class)
                .putExtra("notification", "{\"package_name\":\"com.other.game\",\"payload\":\"gift=3\"}"));
        UnityHost.settle();
        assertNull("another package's tap is not the game's", UnityHost.message("OnSdkReceiveNotificationMessage"));
        assertNull("nor kept for later", LocalStorageUtils.retrieve(app, "com.other.game_push", null));
    }
}
