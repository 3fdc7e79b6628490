package com.caltanix.sdk.caffeine;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdmReplayTest extends PushCase {

    @Test
    public void admTapBeforeInstallIsReplayed() throws Exception {
        PushHost.home();
        call("PushHost.admMessage '{\"message\":\"Fire sale\",\"title\":\"Shop\"}'");
        call("PushHost.tapNotification");
        PushHost.front();
        call("CGSdkWrapper.install sandbox");
        assertEquals("{\"channel\":\"google\",\"appState\":2,\"message\":\"{\\\"message\\\":\\\"Fire sale\\\",\\\"title\\\":\\\"Shop\\\"}\"}",
                UnityHost.message("OnSdkReceiveNotificationMessage"));
        assertEquals("open", lastEvent());
    }
}
