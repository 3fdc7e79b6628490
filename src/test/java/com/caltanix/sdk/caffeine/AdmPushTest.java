package com.caltanix.sdk.caffeine;

import com.amazon.device.messaging.ADM;
import com.caltanix.example.PushHost;
import com.caltanix.example.UnityHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdmPushTest extends PushCase {

    @Test
    public void admRegistersAndItsNotificationTapReachesTheGame() throws Exception {
        JsonObject caffeine = server.configSet().getAsJsonObject("caffeine");
        JsonArray adapters = new JsonArray();
        adapters.add("adm");
        caffeine.add("adapters", adapters);
        caffeine.add("adm", new JsonObject());
        call("CGSdkWrapper.install sandbox");
        assertEquals("registration asked of ADM", 1, ADM.getRegisterRequests());

        call("PushHost.admRegistered amzn1.adm-registration.1");
        assertEquals("{\"isRegister\":true,\"pushToken\":\"amzn1.adm-registration.1\"}", UnityHost.message("OnSdkPushRegisterReadyMsg"));
        assertEquals("adm", server.caffeine().registrations().get(0).get("channel"));

        PushHost.home();
        call("PushHost.admMessage '{\"message\":\"Fire sale\",\"notif_name\":\"Shop\",\"title\":\"unused\"}'");
        assertEquals("delivered", lastEvent());
        assertEquals("Shop", PushHost.tapNotification());
        UnityHost.settle();
        assertEquals("{\"channel\":\"amzon\",\"appState\":2,\"message\":\"{\\\"message\\\":\\\"Fire sale\\\",\\\"title\\\":\\\"Shop\\\"}\"}",
                UnityHost.message("OnSdkReceiveNotificationMessage"));
    }
}
