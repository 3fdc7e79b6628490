package com.caltanix.sdk.payment;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabStartTest {

    @Test
    public void startHelperAnswersTheDetailsOfTheProductsTheStoreSells() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        assertEquals(false, UnityHost.call("CGGoogleiabWrapper.canMakePurchases"));

        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\",\"vip_month\",\"gem_999\"]");
        UnityHost.settle();
        server.stop();
        JSONArray details = new JSONArray(UnityHost.message("OnPaymentInitializeSuccess"));
        assertEquals(2, details.length());
        assertEquals("gem_100", details.getJSONObject(0).getString("productId"));
        assertEquals("subs", details.getJSONObject(1).getString("type"));
        assertEquals(true, UnityHost.call("CGGoogleiabWrapper.canMakePurchases"));
    }
}
