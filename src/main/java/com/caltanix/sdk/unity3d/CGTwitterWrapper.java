/*
 * Shares to Twitter for Unity. shareTwitterKit installs the static callback on CGTwitterHelper
 * before sharing, so results come back as OnShareSuccess or OnShareFail messages to the stored
 * game object. shareTwitterNoCallBack shares without setting that callback.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.twitter.CGTwitterHelper;
import com.unity3d.player.UnityPlayer;

public class CGTwitterWrapper {
    private static String gameObject;

    public static void setGameObject(String object){
        gameObject = object;
    }

    public static void shareTwitterKit(String text_content, String image_data, String image_path, String twtter_hash_tags){
        CGTwitterHelper.getInstance().setDelegate(shareListener);
        CGTwitterHelper.getInstance().shareToTwitterKit(text_content, image_data, image_path, twtter_hash_tags);
    }

    public static void shareTwitterNoCallBack(String text_content, String image_data, String twtter_hash_tags){
        CGTwitterHelper.getInstance().shareToTwitter(text_content, image_data, twtter_hash_tags);
    }

    private static CGTwitterHelper.TwitterShareCallBack shareListener = new CGTwitterHelper.TwitterShareCallBack() {
        public void onSuccess(String status) {
            // Built by string concatenation: a status of 123 gives the text {"post_id": "123"}.
            String result = "{\"post_id\": \"" + status + "\"}";
            UnityPlayer.UnitySendMessage(gameObject, "OnShareSuccess", result);
        }

        public void onFailure(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnShareFail", error.toJsonString());
        }

        public void onCannel() {
            // Cancelling is reported through OnShareFail with the predefined TwitterShareCannel
            // error, so Unity sees it as a failure.
            UnityPlayer.UnitySendMessage(gameObject, "OnShareFail", CGError.TwitterShareCannel.toJsonString());
        }
    };

}
