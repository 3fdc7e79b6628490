package com.caltanix.sdk.caffeine;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FcmReplayTest extends PushCase {

    @Test
    public void tapBeforeInstallIsReplayedAndReportedAsOpen() throws Exception {
        PushHost.home();
        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"Gift\",\"payload\":\"gift=9\"}'");
        call("PushHost.tapNotification");
        assertNull("no listener yet", UnityHost.message("OnSdkReceiveNotificationMessage"));

        PushHost.front();
        call("CGSdkWrapper.install sandbox");
        assertEquals("{\"channel\":\"google\",\"appState\":2,\"message\":\"gift=9\"}", UnityHost.message("OnSdkReceiveNotificationMessage"));
        assertEquals("open", lastEvent());
        assertEquals(1, server.caffeine().events().size());

        PushHost.home();
        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"Gift\",\"payload\":\"gift=8\"}'");
        ContextUtils.setCurrentActivity(null);
        call("PushHost.tapNotification");
        ContextUtils.setCurrentActivity(UnityHost.controller.get());
        PushHost.front();
        call("CGSdkWrapper.install sandbox");
        assertEquals("a tap while the game's screen is gone is kept for it",
                "{\"channel\":\"google\",\"appState\":2,\"message\":\"gift=8\"}", UnityHost.message("OnSdkReceiveNotificationMessage"));
    }
}
