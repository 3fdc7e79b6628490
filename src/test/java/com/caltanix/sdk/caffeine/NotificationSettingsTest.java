package com.caltanix.sdk.caffeine;

import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends PushCase {

    @Test
    public void settingsScreenAnswersWithTheNewAuthorizationStatus() throws Exception {
        call("CGSdkWrapper.install sandbox");
        call("CGSdkUtilsWrapper.setGameObject GameManager");
        call("CGSdkUtilsWrapper.getAppNotificationAuthorizationStatus");
        assertEquals("{\"status\":3}", UnityHost.message("OnGetNotificationAuthorizationStatus"));

        call("CGSdkUtilsWrapper.showNotificationSettings");
        assertEquals(11334, shadowOf(UnityHost.controller.get()).peekNextStartedActivityForResult().requestCode);
        PushHost.settingsBack(false);
        UnityHost.settle();
        assertEquals("{\"status\":2}", UnityHost.message("OnNotificationAuthorizationStatus"));
    }
}
