package com.caltanix.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

/**
 * A game as the payment tests need it: installed against the local server, user 100001 logged in, and the
 * products the tests sell on Google Play.
 */
final class PaymentGame {
    private PaymentGame() {
    }

    static ActivityController<DDUnityLaunchActivity> start(LocalServer server) throws Exception {
        ActivityController<DDUnityLaunchActivity> controller = UnityHost.launch();
        for (String wrapper : new String[]{"CGSdkWrapper", "CGGoogleiabWrapper", "CGAmazonIapWrapper", "CGCdkeyWrapper"}) {
            UnityHost.call(wrapper + ".setGameObject GameManager");
        }
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
        UnityHost.call("CGSdkWrapper.logNewUser 100001");
        UnityHost.settle();
        return controller;
    }

    static void sellOnGooglePlay() throws Exception {
        sell("gem_100", BillingClient.SkuType.INAPP, "100 Gems", 990000);
        sell("vip_month", BillingClient.SkuType.SUBS, "VIP Month", 4990000);
        sell("no_ads", BillingClient.SkuType.INAPP, "No Ads", 2990000);
    }

    private static void sell(String sku, String type, String title, long micros) throws Exception {
        JSONObject json = new JSONObject().put("productId", sku).put("type", type).put("title", title)
                .put("price_amount_micros", micros).put("price_currency_code", "USD");
        BillingClient.products.add(new SkuDetails(json.toString()));
    }

    /**
     * @return the server's verification or exchange requests to that path, each a JSON object of its fields
     */
    static JSONObject request(LocalServer server, String path, int index) throws Exception {
        return new JSONObject(server.lines(path).get(index));
    }
}
