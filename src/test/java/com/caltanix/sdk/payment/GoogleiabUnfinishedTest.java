package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabUnfinishedTest {

    @Test
    public void tryCompleteDeliversAPaidPurchaseTheGameHasNotReceived() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();
        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        UnityHost.settle();
        assertNull(UnityHost.message("OnPaymentPurchaseSuccess"));
        assertEquals(1, BillingClient.purchases.size());

        UnityHost.call("CGGoogleiabWrapper.tryCompleteUnFinishPayWithHands");
        UnityHost.settle();
        server.stop();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-1\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertTrue(BillingClient.purchases.isEmpty());
    }
}
