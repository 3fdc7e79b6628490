package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabBuyTest {

    @Test
    public void paidPurchaseIsVerifiedConsumedAndDeliveredWhenTheGameResumes() throws Exception {
        LocalServer server = LocalServer.start();
        ActivityController<DDUnityLaunchActivity> game = PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();

        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        UnityHost.settle();
        assertNull("delivered only after the store's dialog is gone", UnityHost.message("OnPaymentPurchaseSuccess"));
        game.pause().resume();
        UnityHost.settle();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-1\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertTrue("consumed", BillingClient.purchases.isEmpty());
        JSONObject verification = PaymentGame.request(server, "/payment", 0);
        assertEquals("cargo-1", verification.getString("through_cargo"));
        assertEquals("0.99", verification.getString("amount"));

        UnityPlayer.messages.clear();
        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 s7 cargo-2");
        UnityHost.settle();
        game.pause().resume();
        UnityHost.settle();
        server.stop();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-2\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertEquals("s7", PaymentGame.request(server, "/payment", 1).getString("appservid"));
        assertTrue(server.biLines().toString().contains("\"event\":\"payment\""));
    }
}
