package com.caltanix.sdk.payment;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapUnfinishedTest {

    @Test
    public void tryCompleteDeliversAReceiptNotFulfilledYet() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PurchasingService.user = new UserData("amzn1.account.test", "US");
        PurchasingService.products.add(new Product("gem_100", ProductType.CONSUMABLE, "100 Gems", "0.99"));
        PurchasingService.receipts.add(new Receipt("receipt-1", "gem_100"));
        UnityHost.call("CGAmazonIapWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();

        UnityHost.call("CGAmazonIapWrapper.tryCompleteUnFinishPayWithHands");
        UnityHost.settle();
        server.stop();
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"null\"}", UnityHost.message("OnPaymentPurchaseSuccess"));
        assertEquals("receipt-1", PaymentGame.request(server, "/payment/amazon", 0).getString("receipt_id"));
        assertTrue(PurchasingService.receipts.isEmpty());
    }
}
