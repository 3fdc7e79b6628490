/*
 * Bridges a forum helper singleton to Unity. Static methods called from the Unity side pass
 * straight through to CGNaverHelper. A single static delegate turns each helper callback into a
 * UnitySendMessage call on the game object named in setGameObject. Callbacks reach Unity only
 * after setGameObject has registered that delegate. The target name is read when each callback
 * fires, so a later setGameObject call redirects later messages.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.social.naver.CGNaverHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CGNaverWrapper {
    /**
     * Name of the Unity game object that receives every forum message; it stays null until
     * setGameObject runs.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject){
        CGNaverWrapper.gameObject = gameObject;
        // The delegate field is set by a static initializer, so it is already built when this
        // runs; repeated calls register the same instance again.
        CGNaverHelper.getInstance().setForumDelegate(delegate);
    }

    public static void startNaverForumHome(){
        CGNaverHelper.getInstance().startNaverForum();
    }

    public static void publishForum(){
        CGNaverHelper.getInstance().publishForum();
    }

    public static void publishForumWithImage(String image_path){
        CGNaverHelper.getInstance().publishForumWithImage(image_path);
    }

    public static void publishForumWithVideo(String video_path){
        CGNaverHelper.getInstance().publishForumWithVideo(video_path);
    }

    /**
     * Each callback sends one of three message arguments: an empty string, the raw url or path, or
     * a small JSON object.
     */
    private static CGNaverHelper.Delegate delegate = new CGNaverHelper.Delegate() {
        @Override
        public void onForumSDKShow() {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumShow", "");
        }

        @Override
        public void onForumSDKDismiss() {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumDismiss", "");
        }

        @Override
        public void onForumClickAppSchemeBanner(String url) {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumAppSchemeBanner", url);
        }

        @Override
        public void onForumJoined() {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumJoined", "");
        }

        @Override
        public void onForumPostedArticle(int menuId, int articleImageCount, int articleVideoCount) {
            try {
                // Example: menu 5 with 2 images and 0 videos gives an object with menuId 5,
                // imageCount 2 and videoCount 0. If put throws, the exception is printed and no
                // message is sent.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("menuId",menuId);
                jsonObject.put("imageCount",articleImageCount);
                jsonObject.put("videoCount",articleVideoCount);
                UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumPostedArticle", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForumPostedComment(int articleId) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("articleId",articleId);
                UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumPostedComment", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForumVoted(int articleId) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("articleId",articleId);
                UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumVoted", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForumScreenShot() {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumScreenShot", "");
        }

        @Override
        public void onForumVideo(String videoPath) {
            UnityPlayer.UnitySendMessage(CGNaverWrapper.gameObject,"OnNaverForumVideo", videoPath);
        }
    };
}
