package com.caltanix.sdk.caffeine;

import com.caltanix.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FcmForegroundTest extends PushCase {

    @Test
    public void dataMessageInFrontGoesStraightToTheGame() throws Exception {
        call("CGSdkWrapper.install sandbox");
        call("PushHost.fcmData '{\"type\":\"left\",\"title\":\"Gift\",\"payload\":\"gift=1\"}'");
        assertEquals("{\"channel\":\"google\",\"appState\":1,\"message\":\"gift=1\"}", UnityHost.message("OnSdkReceiveNotificationMessage"));
        assertTrue("no notification in front", notifications().isEmpty());
        assertEquals("delivered", lastEvent());
        assertEquals("fcm", server.caffeine().events().get(0).get("channel"));
    }
}
