/*
 * Bridges Unity to Google in-app billing: Unity calls go to the billing helper singleton, and
 * results come back through a delegate registered on the CGPayment singleton. The delegate sends
 * each outcome to the game object named by setGameObject, so that name must be set before
 * startHelper. Each startHelper call installs a fresh delegate before starting the helper. Product
 * id lists arrive as JSON array strings and are converted to Java lists.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleiabWrapper {

    private static String gameObject;

    /**
     * Turns each payment callback into a UnitySendMessage with a JSON or empty-string payload. It
     * reads the shared gameObject at delivery time.
     */
    private static class GoogleiabDelegate implements CGPayment.Delegate {

        // Initialized
        @Override
        public void onInitializeSuccess(JSONArray successProducts) {
            // A null product array is sent as an empty string, not "[]".
            String message = successProducts == null? "" : successProducts.toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", message);
        }

        @Override
        public void onInitializeError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        // Purchase
        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // String.format inserts the values unescaped: ("gem_100", "x") gives {"product_id":
            // "gem_100", "through_cargo": "x"}, and a null cargo becomes the text null inside the
            // quotes.
            String result = String.format("{\"product_id\": \"%s\", \"through_cargo\": \"%s\"}", productId, throughCargo);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", result);
        }

        @Override
        public void onPurchaseError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", error.toJsonString());
        }

        @Override
        public void onCheckOnGoingSubScriptOrder(JSONArray orderList) {
            LogUtil.terminal(LogUtil.LogType.d,null,"CGGoogleiabWrapper","checkOngoingSubscripthonOrders："+orderList);
            String message = orderList == null? "" : orderList.toString();
            // This Unity method name starts with a lowercase "on", unlike the other payment
            // messages, and the C# receiver must match it exactly.
            UnityPlayer.UnitySendMessage(gameObject, "onCheckOnGoingSubScriptOrder", message);
        }
    }

    public static void setGameObject(String name) {
        gameObject = name;
    }

    public static void startHelper() {
        // Replaces any earlier delegate. The helper is then started with a null product list.
        GoogleiabDelegate delegate = new GoogleiabDelegate();
        CGPayment.getInstance().setDelegate(delegate);
        CGGoogleiabHelper.getInstance().startHelper(null);
    }

    public static void setNonConsumptionProductids(String productidsJSON){
        try {
            JSONArray productIds = new JSONArray(productidsJSON);
            // An empty array or invalid JSON leaves the helper's setting untouched; a parse
            // failure only prints a stack trace and nothing reaches Unity.
            if (productIds.length() > 0) {
                List<String> productIdsList = new ArrayList<>(productIds.length());
                for (int i = 0, length = productIds.length(); i < length; i++){
                    productIdsList.add(productIds.getString(i));
                }
                CGGoogleiabHelper.getInstance().setNonConsumpProductIds(productIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void startHelper(String productidsJSON) {
        GoogleiabDelegate delegate = new GoogleiabDelegate();
        // The delegate is installed before parsing so that the failures below can be reported
        // through it.
        CGPayment.getInstance().setDelegate(delegate);

        try {
            JSONArray productIds = new JSONArray(productidsJSON);
            if (productIds.length() > 0) {
                List<String> productIdsList = new ArrayList<>(productIds.length());
                for (int i = 0, length = productIds.length(); i < length; i++){
                    productIdsList.add(productIds.getString(i));
                }
                CGGoogleiabHelper.getInstance().startHelper(productIdsList);
            } else {
                // Unlike setNonConsumptionProductids, an empty array or a parse failure is
                // reported synchronously as OnPaymentInitializeError with InitGoogleIabFailed.
                delegate.onInitializeError(CGError.InitGoogleIabFailed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            delegate.onInitializeError(CGError.InitGoogleIabFailed);
        }
    }

    public static boolean canMakePurchases() {
        return CGGoogleiabHelper.getInstance().canMakePurchases();
    }

    public static void buy(String productid, String throughCargo) {
        CGGoogleiabHelper.getInstance().buy(productid, throughCargo);
    }

    public static void buy(String productid, String serverId, String throughCargo) {
        CGGoogleiabHelper.getInstance().buy(productid, serverId, throughCargo);
    }

    public static void tryCompleteUnFinishPayWithHands() {
        CGGoogleiabHelper.getInstance().tryCompleteUnFinishPayWithHands();
    }

    public static void paymentServerApi(String paramJson) {
        try {
            JSONObject params = new JSONObject(paramJson);
            // The JSON must hold an integer "type". The full original string is forwarded
            // alongside it. A missing or non-integer type throws, so the helper is not called.
            int type = params.getInt("type");
            CGGoogleiabHelper.getInstance().paymentServerApi(type, paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkOngoingSubscripthonOrders(){
        LogUtil.terminal(LogUtil.LogType.d,null,"CGGoogleiabWrapper","native CGGoogleiabWrapper checkOngoingSubscripthonOrders");
        CGGoogleiabHelper.getInstance().onCheckOnGoingSubscriptOrders();
    }


}
