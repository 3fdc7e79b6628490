/*
 * Bridges Unity to Amazon in-app purchasing. startHelper installs a new delegate on the CGPayment
 * singleton, parses the product id JSON array and starts CGAmazonHelper with those ids.
 * Initialisation and purchase results then come back through that delegate as UnitySendMessage
 * calls to the object set by setGameObject. Purchase and capability calls go straight to
 * CGAmazonHelper.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.payment.amazon.CGAmazonHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CGAmazonIapWrapper {

    /**
     * Read when each message is sent, so it must be set before any payment callback fires.
     */
    private static String gameObject;

    public static void setGameObject(String name) {
        gameObject = name;
    }


    public static void startHelper(String productIdsJson) {
        // A new delegate is created on each call and replaces whatever CGPayment had before.
        AmazonIapDelegate delegate = new AmazonIapDelegate();
        CGPayment.getInstance().setDelegate(delegate);

        try {
            JSONArray jsonArray = new JSONArray(productIdsJson);
            // An empty array such as "[]" starts no helper and reports an initialise error at
            // once.
            if ( 0 < jsonArray.length() ) {
                List<String> productIds = new ArrayList<>(jsonArray.length());
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    // getString turns non-string elements into text, so [101] yields "101".
                    String item = jsonArray.getString(i);
                    productIds.add(item);
                }

                CGAmazonHelper.getInstance().startHelper(productIds);
            } else {
                delegate.onInitializeError(CGError.AmazonIABCheckFromPaymentServerFail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported through the same delegate, using the InitGoogleIabFailed
            // error.
            delegate.onInitializeError(CGError.InitGoogleIabFailed);
        }
    }

    public static boolean canMakePurchases() {
        return CGAmazonHelper.getInstance().canMakePurchases();
    }

    public static void buy(String productId, String throughCargo) {
        CGAmazonHelper.getInstance().buy(productId, throughCargo);
    }

    public static void buy(String productId, String serverId, String throughCargo) {
        CGAmazonHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    public static void tryCompleteUnFinishPayWithHands() {
        CGAmazonHelper.getInstance().tryCompleteUnFinishPayWithHands();
    }




    // inner class for CGPayment.Delegate
    private static class AmazonIapDelegate implements CGPayment.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products) {
            // A null product list is sent as an empty string.
            String productsJson = products == null ? "" : products.toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", productsJson);
        }

        @Override
        public void onInitializeError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // For example, "gem_100" and cargo "abc" give {"product_id": "gem_100",
            // "through_cargo": "abc"}; values are inserted as they are, without escaping.
            String msg = String.format("{\"product_id\": \"%s\", \"through_cargo\": \"%s\"}", productId, throughCargo);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", msg);
        }


        @Override
        public void onPurchaseError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", error.toJsonString());
        }

        @Override
        public void onCheckOnGoingSubScriptOrder(JSONArray subscriptionOnOngoingList) {
            LogUtil.terminal(LogUtil.LogType.d,
                    null,
                    "CGGoogleiabWrapper",
                    "checkOngoingSubscripthonOrders：" + subscriptionOnOngoingList);

            // A null list is sent as an empty string, under a callback name that starts in lower
            // case.
            String info = (null == subscriptionOnOngoingList) ? "" : subscriptionOnOngoingList.toString();
            UnityPlayer.UnitySendMessage(gameObject, "onCheckOnGoingSubScriptOrder", info);
        }

    }
}
