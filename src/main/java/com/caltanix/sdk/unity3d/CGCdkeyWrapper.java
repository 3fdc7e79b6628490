/*
 * Forwards CD-key exchange requests from Unity to CGCdkeyHelper, handing over one shared delegate.
 * The delegate reports success as a small Gson JSON object and failure as the error's JSON, sent
 * to the object set by setGameObject.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.cdkey.CGCdkeyHelper;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

class CGCdkeyWrapper {

    private static String gameObject;

    /**
     * One static instance is passed with every exchange call; it reads gameObject when each
     * message is sent.
     */
    private static CGCdkeyHelper.Delegate delegate = new CGCdkeyHelper.Delegate() {
        @Override
        public void onCdkeySuccess(String cdkey, String validateSign) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cd_key", cdkey);
            // validateSign comes back under "through_cargo", e.g.
            // {"cd_key":"ABC","through_cargo":"sig"}.
            jsonObject.addProperty("through_cargo", validateSign);
            UnityPlayer.UnitySendMessage(gameObject, "OnCDKeyExchangeSuccess", jsonObject.toString());
        }

        @Override
        public void onCdkeyError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCDKeyExchangeError", error.toJsonString());
        }
    };

    public static void setGameObject(String name) {
        gameObject = name;
    }

    public static void exchange(String cdkey, String validateSign, String extra, String extraAppId, boolean needCheckRole) {
        // All five arguments are passed on unchanged, and the result arrives asynchronously
        // through the delegate.
        CGCdkeyHelper.getInstance().exchange(cdkey, validateSign, extra, extraAppId, needCheckRole, delegate);
    }

    public static boolean cdKeyCanMakePurchases() {
        return CGCdkeyHelper.getInstance().canMakePurchases();
    }
}
