package com.caltanix.sdk.caffeine;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest extends PushCase {

    @Test
    public void tokensAreRegisteredAtInstallAndWhenTheGameComesBack() throws Exception {
        PushHost.fcmToken("fcm-token-1");
        call("CGSdkWrapper.install sandbox");
        assertEquals("{\"isRegister\":true,\"pushToken\":\"fcm-token-1\"}", UnityHost.message("OnSdkPushRegisterReadyMsg"));
        assertEquals("fcm-token-1", server.caffeine().registrations().get(0).get("push_token"));
        assertEquals("fcm", server.caffeine().registrations().get(0).get("channel"));

        PushHost.fcmToken("fcm-token-2");
        PushHost.home();
        PushHost.front();
        UnityHost.settle();
        assertEquals("{\"isRegister\":true,\"pushToken\":\"fcm-token-2\"}", UnityHost.message("OnSdkPushRegisterReadyMsg"));
        PushHost.home();
        PushHost.front();
        UnityHost.settle();
        assertEquals("a registered token is not sent again", 2, server.caffeine().registrations().size());

        server.setGameKey("another-key");
        PushHost.fcmToken("fcm-token-3");
        PushHost.home();
        PushHost.front();
        UnityHost.settle();
        assertEquals("{\"isRegister\":false,\"pushToken\":\"fcm-token-3\"}", UnityHost.message("OnSdkPushRegisterReadyMsg"));
        assertEquals(2, server.caffeine().registrations().size());
    }
}
