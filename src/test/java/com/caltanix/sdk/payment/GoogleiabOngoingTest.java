package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabOngoingTest {

    @Test
    public void acknowledgedSubscriptionIsListedAsOngoing() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\",\"vip_month\"]");
        UnityHost.settle();
        UnityHost.call("CGGoogleiabWrapper.checkOngoingSubscripthonOrders");
        UnityHost.settle();
        assertEquals("[]", UnityHost.message("onCheckOnGoingSubScriptOrder"));

        BillingClient.payments.add("vip_month");
        UnityHost.call("CGGoogleiabWrapper.buy vip_month cargo-1");
        UnityHost.settle();
        UnityHost.call("CGGoogleiabWrapper.tryCompleteUnFinishPayWithHands");
        UnityHost.settle();
        assertEquals("{\"product_id\": \"vip_month\", \"through_cargo\": \"cargo-1\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertTrue("acknowledged, not consumed", BillingClient.purchases.get(0).isAcknowledged());

        UnityHost.call("CGGoogleiabWrapper.checkOngoingSubscripthonOrders");
        UnityHost.settle();
        server.stop();
        JSONObject order = new JSONArray(UnityHost.message("onCheckOnGoingSubScriptOrder")).getJSONObject(0);
        assertEquals("vip_month", order.getString("product_id"));
        assertEquals("sub", order.getString("product_type"));
        assertEquals(BillingClient.purchases.get(0).getOrderId(), order.getString("transaction_id"));
    }
}
