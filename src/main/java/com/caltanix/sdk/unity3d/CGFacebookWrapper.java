/*
 * Forwards Unity calls to the Facebook helper singleton and reports each result back through
 * UnitySendMessage, addressed to the game object name stored by setGameObject. The payload is a
 * JSON string, and the Unity method names pair a Success (or plain) name with an Error or Fail
 * name. Callbacks read the shared name when they fire, so setGameObject has to run before any
 * request completes. Friend lists are reshaped on a worker thread, and the result is posted back
 * to the current activity's main looper. The event and purchase logging calls flatten a JSON
 * object string into a string-to-string map first.
 */
package com.caltanix.sdk.unity3d;

import android.os.Handler;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.social.facebook.CGFacebookHelper;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGFacebookWrapper {
    /**
     * Target of every UnitySendMessage in this class, read when a callback fires rather than when
     * the request is made, so changing it while a request is pending sends that result to the new
     * object.
     */
    private static String gameObject;

    public static void setGameObject(String name){
        gameObject = name;
    }

    /**
     * Answered synchronously from the helper; unlike the other calls, nothing is sent to Unity.
     */
    public static boolean hasPermission(final String permission){
        LogUtil.terminal(LogUtil.LogType.d,null,"","hasPermission:"+permission);
        return CGFacebookHelper.getInstance().hasPermission(permission);
    }

    public static void askPermission(final String permission) {
        LogUtil.terminal(LogUtil.LogType.d,null,"","askPermission:"+permission);
        // The single permission is wrapped in a one-element list. Both outcomes echo the
        // permission back so Unity can match the reply. On error, errMsg is added with
        // addProperty, so the error's JSON is stored as a string value that Unity must parse a
        // second time.
        CGFacebookHelper.getInstance().askPermission(Arrays.asList(permission), new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                JsonObject js=new JsonObject();
                js.addProperty("permission",permission);
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPermissionSuccess",js.toString());
            }

            @Override
            public void onError(CGError error) {
                JsonObject js=new JsonObject();
                js.addProperty("permission",permission);
                js.addProperty("errMsg",error.toJsonString());
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPermissionFail", js.toString());
            }
        });
    }

    public static void getUserData() {
        CGFacebookHelper.getInstance().getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                // The user's toJson() output is sent as-is as the success payload.
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataSuccess", user.toJson().toString());
            }

            @Override
            public void onError(CGError error){
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataError", error.toJsonString());
            }
        });
    }

    public static void getGameFriends(){
        CGFacebookHelper.getInstance().getGameFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                // The Handler is bound to the current activity's main looper before the worker
                // thread starts, so every message for this list is delivered on the main thread
                // rather than the worker.
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty friend list is reported as FacebookGetFriendsDataFailed through
                        // the error message, not as an empty success array.
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray=new JSONArray();
                                JSONObject friendsjsonObject=null;
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject pictureJSONObject=null;
                                    JSONObject eachData=null;
                                    friendsjsonObject=friends.optJSONObject(i);
                                    // getString on a nested object returns its JSON text, which is
                                    // then parsed again. For example,
                                    // {"id":"1","name":"A","picture":{"data":{"url":"u"}}} becomes
                                    // {"id":"1","name":"A","pic":"u"}. A missing id, name,
                                    // picture, data or url throws JSONException.
                                    pictureJSONObject=new JSONObject(friendsjsonObject.getString("picture"));
                                    eachData=new JSONObject(pictureJSONObject.getString("data"));
                                    String pic=eachData.getString("url");
                                    Map<String,String> eachFriend=new HashMap<String,String>();
                                    eachFriend.put("id",friendsjsonObject.getString("id"));
                                    eachFriend.put("name",friendsjsonObject.getString("name"));
                                    eachFriend.put("pic",pic);
                                    // Gender is optional and only copied when the source entry has
                                    // it.
                                    if (friendsjsonObject.has("gender")){
                                        eachFriend.put("gender",friendsjsonObject.getString("gender"));
                                    }
                                    // Entries are built from a HashMap, so key order inside each
                                    // output object is not fixed.
                                    friendsJsonArray.put(new JSONObject(eachFriend));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", CGError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", CGError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(final CGError error) {
                // Helper errors are forwarded unchanged, on whatever thread the helper uses for
                // this callback, without going through the Handler.
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", error.toJsonString());
            }
        });
    }

    public static void getFpUsersByFBFriends() {
        CGFacebookHelper.getInstance().getFpUsersFromFbFriends(new CGFacebookHelper.onFbFriendsGetFpids() {
            @Override
            public void onSuccess(JSONArray fpUsers) {
                // A null result is replaced with an empty array so Unity receives "[]" instead of
                // a null string.
                if (fpUsers == null) {
                    fpUsers = new JSONArray();
                }
                LogUtil.terminal(LogUtil.LogType.d, null, "OnFacebookGetGameFriendsFpid", "fpuser:" + fpUsers.toString());
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsFpid", fpUsers.toString());
            }

            @Override
            public void onFail(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsFpidError", error.toJsonString());
            }
        });
    }

    @Deprecated
    public static void getGameInvitableFriends(){
        // Reshapes entries exactly as getGameFriends does, but reports under the
        // GameInvitableFriends message names and also prints the stack trace on a parse failure.
        CGFacebookHelper.getInstance().getGameInvitableFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray=new JSONArray();
                                JSONObject friendsjsonObject=null;
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject pictureJSONObject=null;
                                    JSONObject eachData=null;
                                    friendsjsonObject=friends.optJSONObject(i);
                                    pictureJSONObject=new JSONObject(friendsjsonObject.getString("picture"));
                                    eachData=new JSONObject(pictureJSONObject.getString("data"));
                                    String pic=eachData.getString("url");
                                    Map<String,String> eachFriend=new HashMap<String,String>();
                                    eachFriend.put("id",friendsjsonObject.getString("id"));
                                    eachFriend.put("name",friendsjsonObject.getString("name"));
                                    eachFriend.put("pic",pic);
                                    if (friendsjsonObject.has("gender")){
                                        eachFriend.put("gender",friendsjsonObject.getString("gender"));
                                    }
                                    friendsJsonArray.put(new JSONObject(eachFriend));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", CGError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", CGError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(final CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", error.toJsonString());
            }
        });
    }

    public static void sendGameRequest(String msg){
        CGFacebookHelper.getInstance().sendGameRequest(msg, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> to) {
                // The reply is built by string concatenation: requestId "123" with recipients
                // ["a","b"] gives {"request_id": "123","platform_ids":["a","b"]}.
                JSONArray toArry=new JSONArray(to);
                String respStr = "{\"request_id\": \"" + requestId + "\",\"platform_ids\":"+toArry.toString()+"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", respStr);
            }

            @Override
            public void onError(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    public static void sendGameRequestWithPlatformId(String msg,String ids){
        // The helper takes the ids before the message, the reverse of this method's parameter
        // order. Success and error use the same Unity names as sendGameRequest, so Unity cannot
        // tell the two apart.
        CGFacebookHelper.getInstance().sendGameRequest(ids,msg, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> to) {
                JSONArray toArry=new JSONArray(to);
                String respStr = "{\"request_id\": \"" + requestId + "\",\"platform_ids\":"+toArry.toString()+"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", respStr);
            }

            @Override
            public void onError(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    public static void shareLink(String link){
        CGFacebookHelper.getInstance().shareLink(link, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                // The reply has the form {"post_id": "<id>"}. shareLink and shareImage report
                // under the same Unity names.
                String respStr = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", respStr);
            }

            @Override
            public void onError(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    public static void shareImage(String path){
        CGFacebookHelper.getInstance().shareImage(path, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                String respStr = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", respStr);
            }

            @Override
            public void onError(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    @Deprecated
    public static void shareOpenGraphStory(String storyName, String objectName, String objectTitle, String objectDescription,
                                           String objectImageUrl, String objectLink, String actionButtonTitle){
        // Reports under OpenGraphStory-specific names, unlike the other share calls, with the same
        // post_id payload.
        CGFacebookHelper.getInstance().shareOpenGraphStory(storyName, objectName, objectTitle, objectDescription, objectImageUrl, objectLink, actionButtonTitle, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                String respStr = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareSuccess", respStr);
            }

            @Override
            public void onError(CGError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareError", error.toJsonString());
            }
        });
    }

    /**
     * Sends the same OnFacebookShareSuccess and OnFacebookShareError messages and payloads as
     * shareLink and shareImage.
     */
    private static OnFacebookShareListener shareListener = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String postId) {
            String respStr = "{\"post_id\": \"" + postId + "\"}";
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", respStr);
        }

        @Override
        public void onError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
        }
    };

    //capture facebook sdk app events logging.
    public static void logEvent(String eventName){
        // Appending "" turns a null event name into "null" for the log line only; the helper
        // receives the original value.
        LogUtil.terminal(LogUtil.LogType.d,null,"CGFacebookWrapper",eventName+"");
        CGFacebookHelper.getInstance().logEvent(eventName);
    }
    public static void logEvent(String eventName,String paramJSON){

        LogUtil.terminal(LogUtil.LogType.d,null,"CGFacebookWrapper","eventname:"+eventName+"paramJSON:"+paramJSON);
        // A null or empty parameter string logs the event with a null map instead of an empty one.
        if (TextUtils.isEmpty(paramJSON)){
            CGFacebookHelper.getInstance().logEvent(eventName,null);
        }else{
            HashMap<String,String> maps = new HashMap<String,String>();
            try {
                // Each value is read with getString, so numbers, booleans and nested objects
                // become their string form: {"level":5} yields {"level":"5"}. Invalid JSON prints
                // the stack trace and skips the event entirely.
                JSONObject jsonObject = new JSONObject(paramJSON);

                Iterator iterator = jsonObject.keys();//获取key迭代
                while(iterator.hasNext()){
                    String key = iterator.next().toString();//得到key值
                    String value = jsonObject.getString(key);//得到value值
                    maps.put(key, value);
                }
                CGFacebookHelper.getInstance().logEvent(eventName,maps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The amount is passed through as a string. Parameters are flattened the same way as in
     * logEvent, and invalid JSON drops the purchase without any log line.
     */
    public static void logPurchase(String amonut,String currencyCode,String paramJSON){

        if (TextUtils.isEmpty(paramJSON)){
            CGFacebookHelper.getInstance().logPurchase(amonut,currencyCode,null);
        }else{
            HashMap<String,String> maps = new HashMap<String,String>();
            try {
                JSONObject jsonObject = new JSONObject(paramJSON);

                Iterator iterator = jsonObject.keys();//获取key迭代
                while(iterator.hasNext()){
                    String key = iterator.next().toString();//得到key值
                    String value = jsonObject.getString(key);//得到value值
                    maps.put(key, value);
                }

                CGFacebookHelper.getInstance().logPurchase(amonut,currencyCode,maps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
