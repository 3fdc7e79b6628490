package com.caltanix.sdk.caffeine;

import com.caltanix.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationMessageTest extends PushCase {

    @Test
    public void notificationMessageGoesToTheListener() throws Exception {
        call("CGSdkWrapper.install sandbox");
        call("PushHost.fcmNotification Hello 'See you'");
        assertEquals("{\"channel\":\"google\",\"appState\":1,\"message\":\"{\\\"title\\\":\\\"Hello\\\",\\\"body\\\":\\\"See you\\\"}\"}",
                UnityHost.message("OnSdkReceiveNotificationMessage"));
    }
}
