package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabVerifyOnlyTest {

    @Test
    public void paymentServerApiVerifiesTheGamesPurchaseWithoutConsumingIt() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();
        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        UnityHost.settle();

        Purchase purchase = BillingClient.purchases.get(0);
        JSONObject original = new JSONObject(purchase.getOriginalJson());
        JSONObject params = new JSONObject().put("type", 1).put("signature", purchase.getSignature());
        for (Iterator<String> keys = original.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, original.get(key));
        }
        UnityHost.call("CGGoogleiabWrapper.paymentServerApi " + params);
        UnityHost.settle();
        server.stop();
        JSONObject verification = PaymentGame.request(server, "/payment", 0);
        assertEquals(purchase.getOriginalJson(), verification.getString("signed_data"));
        assertNull("the server accepted it", UnityHost.message("OnPaymentPurchaseError"));
        assertNull(UnityHost.message("OnPaymentPurchaseSuccess"));
        assertEquals("not consumed", 1, BillingClient.purchases.size());
    }
}
