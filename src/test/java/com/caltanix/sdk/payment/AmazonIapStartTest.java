package com.caltanix.sdk.payment;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.UserData;
import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapStartTest {

    @Test
    public void startHelperAnswersTheProductsTheAppstoreSells() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PurchasingService.user = new UserData("amzn1.account.test", "US");
        PurchasingService.products.add(new Product("gem_100", ProductType.CONSUMABLE, "100 Gems", "0.99"));
        assertEquals(false, UnityHost.call("CGAmazonIapWrapper.canMakePurchases"));

        UnityHost.call("CGAmazonIapWrapper.startHelper [\"gem_100\",\"gem_999\"]");
        UnityHost.settle();
        server.stop();
        JSONArray products = new JSONArray(UnityHost.message("OnPaymentInitializeSuccess"));
        assertEquals(1, products.length());
        assertEquals("gem_100", products.getJSONObject(0).getString("sku"));
        assertEquals(true, UnityHost.call("CGAmazonIapWrapper.canMakePurchases"));
    }
}
