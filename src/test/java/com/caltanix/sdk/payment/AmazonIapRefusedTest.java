package com.caltanix.sdk.payment;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.UserData;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGError;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapRefusedTest {

    private static int error(String method) throws Exception {
        return new JSONObject(UnityHost.message(method)).getInt("errorCode");
    }

    @Test
    public void appstoreRefusesWithoutAUserAProductOrAPayment() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PurchasingService.products.add(new Product("gem_100", ProductType.CONSUMABLE, "100 Gems", "0.99"));
        UnityHost.call("CGAmazonIapWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();
        assertEquals("no Amazon user", CGError.AmazonIABServiceGetUserDateFail.getErrCode(), error("OnPaymentInitializeError"));
        UnityHost.call("CGAmazonIapWrapper.buy gem_100 cargo-1");
        assertEquals(CGError.AmazonIABRequestSKUDetailListIsNull.getErrCode(), error("OnPaymentPurchaseError"));

        PurchasingService.user = new UserData("amzn1.account.test", "US");
        UnityHost.call("CGAmazonIapWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();
        UnityHost.call("CGAmazonIapWrapper.buy gem_999 cargo-1");
        assertEquals(CGError.AmazonIABServiceBuyingInvalidSku.getErrCode(), error("OnPaymentPurchaseError"));
        UnityHost.call("CGAmazonIapWrapper.buy gem_100 cargo-1");
        UnityHost.settle();
        server.stop();
        assertEquals("the user did not pay", CGError.AmazonIABServicePurchasedFail.getErrCode(), error("OnPaymentPurchaseError"));
        assertEquals(0, server.lines("/payment/amazon").size());
    }
}
