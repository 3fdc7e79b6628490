package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGError;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabNonConsumptionTest {

    @Test
    public void nonConsumableProductIsAcknowledgedAndStaysOwned() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.setNonConsumptionProductids [\"no_ads\"]");
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\",\"no_ads\"]");
        UnityHost.settle();
        BillingClient.payments.add("no_ads");
        UnityHost.call("CGGoogleiabWrapper.buy no_ads cargo-1");
        UnityHost.settle();
        UnityHost.call("CGGoogleiabWrapper.tryCompleteUnFinishPayWithHands");
        UnityHost.settle();
        assertEquals("{\"product_id\": \"no_ads\", \"through_cargo\": \"cargo-1\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertTrue(BillingClient.purchases.get(0).isAcknowledged());

        UnityHost.call("CGGoogleiabWrapper.buy no_ads cargo-2");
        UnityHost.settle();
        server.stop();
        assertEquals(CGError.ProductHasPurchase.getErrCode(),
                new JSONObject(UnityHost.message("OnPaymentPurchaseError")).getInt("errorCode"));
    }
}
