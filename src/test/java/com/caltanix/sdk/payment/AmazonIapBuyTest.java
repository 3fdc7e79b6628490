package com.caltanix.sdk.payment;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.UserData;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapBuyTest {

    @Test
    public void paidReceiptIsVerifiedFulfilledAndDelivered() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PurchasingService.user = new UserData("amzn1.account.test", "US");
        PurchasingService.products.add(new Product("gem_100", ProductType.CONSUMABLE, "100 Gems", "0.99"));
        UnityHost.call("CGAmazonIapWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();

        PurchasingService.payments.add("gem_100");
        UnityHost.call("CGAmazonIapWrapper.buy gem_100 cargo-1");
        UnityHost.settle();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-1\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        JSONObject verification = PaymentGame.request(server, "/payment/amazon", 0);
        assertEquals(PurchasingService.fulfilled.get(0), verification.getString("receipt_id"));
        assertEquals("amzn1.account.test", verification.getString("amazon_user_id"));
        assertTrue(PurchasingService.receipts.isEmpty());

        UnityPlayer.messages.clear();
        PurchasingService.payments.add("gem_100");
        UnityHost.call("CGAmazonIapWrapper.buy gem_100 s7 cargo-2");
        UnityHost.settle();
        server.stop();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-2\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertEquals("s7", PaymentGame.request(server, "/payment/amazon", 1).getString("appservid"));
        assertTrue(server.biLines().toString().contains("\"event\":\"payment\""));
    }
}
