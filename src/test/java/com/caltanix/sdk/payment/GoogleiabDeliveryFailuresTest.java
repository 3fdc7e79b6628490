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
public class GoogleiabDeliveryFailuresTest {

    @Test
    public void forgedPurchaseIsRefusedAndARefundedOneCannotBeConsumed() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();

        UnityHost.call("CGGoogleiabWrapper.paymentServerApi {\"type\":1,\"signature\":\"forged\",\"orderId\":\"GPA.1\","
                + "\"productId\":\"gem_100\",\"purchaseToken\":\"t1\",\"purchaseState\":1}");
        UnityHost.settle();
        JSONObject error = new JSONObject(UnityHost.message("OnPaymentPurchaseError"));
        assertEquals(CGError.UnsuccessfulPaymentResponsedata.getErrCode(), error.getInt("errorCode"));
        assertTrue(error.getString("extra").contains("purchase signature incorrect"));

        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        UnityHost.settle();
        UnityHost.call("CGGoogleiabWrapper.tryCompleteUnFinishPayWithHands");
        while (server.lines("/payment").size() < 2) {
            Thread.sleep(20);
        }
        BillingClient.purchases.clear();
        UnityHost.settle();
        server.stop();
        error = new JSONObject(UnityHost.message("OnPaymentPurchaseError"));
        assertEquals("refunded before the consume", CGError.GoogleBillingConsumeForInApp.getErrCode(), error.getInt("errorCode"));
        assertEquals("{\"product_id\":\"gem_100\",\"through_cargo\":\"cargo-1\"}", error.getString("paymentError"));
    }
}
