/*
 * Connects Unity to the Helpshift support helper singleton: the display calls are forwarded
 * directly, and unread-message counts come back through a registered delegate. setGameObject
 * records the target name and the current activity, and setDelegate must run before
 * RequestUnreadMessageCount for any count to reach Unity.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.support.helpshift.CGHelpshiftHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CGHelpshiftWrapper {
    private static String gameObject;
    private static Activity activity;

    public static void setGameObject(String name){
        // The activity is captured at the moment the name is set and is not refreshed afterward.
        activity = ContextUtils.getCurrentActivity();
        gameObject = name;
    }

    public static void setDelegate(){
        CGHelpshiftHelper.getInstance().setDelegate(new CGHelpshiftHelper.Delegate(){
            @Override
            public void unreadCacheCount(int count) {
                JSONObject json=new JSONObject();
                try {
                    // put with a fixed non-null key and an int does not fail here; the catch only
                    // satisfies the checked exception.
                    json.put("hsMessagesCount",count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.terminal(LogUtil.LogType.e,null,"CGHelpshiftWrapper unreadCacheCount:",json.toString());
                UnityPlayer.UnitySendMessage(gameObject,"DidReceiveUnreadMessagesCount",json.toString());
            }

            @Override
            public void unreadServerCount(int count) {
                JSONObject json=new JSONObject();
                try {
                    json.put("hsMessagesCount",count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.terminal(LogUtil.LogType.e,null,"CGHelpshiftWrapper unreadServerCount:",json.toString());
                UnityPlayer.UnitySendMessage(gameObject,"DidReceiveUnreadMessagesCount",json.toString());
            }
        });
    }

    public static void RequestUnreadMessageCount(boolean isForceServer){
        CGHelpshiftHelper.getInstance().RequestUnreadMessageCount(isForceServer);
    }

    public static void showConversation(){
        CGHelpshiftHelper.getInstance().showConversation();
    }

    public static void showFAQs(){
        CGHelpshiftHelper.getInstance().showFAQs();
    }

    public static void setCustomTheme(String theme){
        CGHelpshiftHelper.getInstance().setCustomTheme(theme);
    }

    public static void setCustomTags(String strTag){
        // A null or empty string is logged and ignored, so existing tags are left unchanged.
        if (TextUtils.isEmpty(strTag)){
            LogUtil.terminal(LogUtil.LogType.e,null,"CGHelpshiftWrapper","setCustomTags has null strTag");
            return;
        }
        try {
            LogUtil.terminal(LogUtil.LogType.e,null,"CGHelpshiftWrapper","setCustomTags strTag"+strTag);
            HashMap<String,Object> tags=new HashMap<>();
            JSONObject jsonObject = new JSONObject(strTag);
            for(Iterator iterator = jsonObject.keys();iterator.hasNext();) {
                String key = (String) iterator.next();
                // Values keep their parsed JSON types, so {"vip":true} stores a Boolean, unlike
                // the string-only maps in the Facebook wrapper.
                tags.put(key, jsonObject.get(key));
            }
            // "{}" yields an empty map, which is not forwarded; invalid JSON only prints a stack
            // trace.
            if (!tags.isEmpty()){
                CGHelpshiftHelper.getInstance().setCustomTags(tags);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
