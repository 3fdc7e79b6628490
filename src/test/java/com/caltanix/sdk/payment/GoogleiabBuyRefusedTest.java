package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabBuyRefusedTest {

    private static int purchaseError() throws Exception {
        return new JSONObject(UnityHost.message("OnPaymentPurchaseError")).getInt("errorCode");
    }

    @Test
    public void buyIsRefusedForAnUnknownProductARepeatedClickAndNoUser() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        PaymentGame.sellOnGooglePlay();
        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        UnityHost.settle();

        UnityHost.call("CGGoogleiabWrapper.buy gem_999 cargo-1");
        assertEquals(CGError.GoogleBillingBuyingSKUNotInDetailList.getErrCode(), purchaseError());

        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-1");
        assertEquals(CGError.ProductInPurchase.getErrCode(), purchaseError());
        UnityHost.settle();
        assertEquals("the store answers unpaid", CGError.GoogleIabUserCanceled.getErrCode(), purchaseError());
        assertEquals(1, BillingClient.flows.size());

        UnityPlayer.messages.clear();
        ContextUtils.setCurrentUser(null);
        BillingClient.payments.add("gem_100");
        UnityHost.call("CGGoogleiabWrapper.buy gem_100 cargo-2");
        UnityHost.settle();
        server.stop();
        assertEquals(CGError.UnsuccessfulPaymentUnLogin.getErrCode(), purchaseError());
        assertEquals("no purchase flow for nobody", 1, BillingClient.flows.size());
        assertTrue(BillingClient.purchases.isEmpty());
    }
}
