/*
 * Entry point from Unity into CGSdk. install chooses production or sandbox settings, registers
 * push, marketing and permission listeners, then installs the SDK. Every listener and install
 * callback turns its arguments into JSON or an error string and sends it with UnitySendMessage to
 * the game object stored by setGameObject. The other static methods pass through to CGSdk, parsing
 * JSON strings from Unity into JSONObject or DeviceInfo first where needed.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.dynamicproxy.AroundCallback;
import com.caltanix.sdk.dynamicproxy.OnReceiveCallbackComponent;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSdkWrapper {
    private static final String TAG = "CGSdkWrapper";

    /**
     * Target of every Unity message from this class; it is read when each callback fires, not when
     * a listener is registered.
     */
    private static String gameObject;

    public static void setGameObject(String name){
        gameObject = name;
    }

    public static void setPushSmallIcon(){
    }

    public static void install(String environment){
        CGSettings settings;
        String enviromentType = CGSettings.EnviromentType.Production.name();
        // The comparison ignores case on both sides: production, Production or PRODUCTION select
        // production settings, and any other value selects sandbox. Calling toLowerCase on the
        // argument means a null environment throws NullPointerException.
        if(enviromentType.toLowerCase().equals(environment.toLowerCase())){
            settings = CGSettings.productionFactory();
        }else {
            settings = CGSettings.sandboxFactory();
        }

        // All three listeners are registered before CGSdk.install is called.
        CGSdk.registerPushNotificationListener(new CGSdk.OnReceivePushNotificationListener() {
            @Override
            public void onReceivePushNotification(String channel, boolean isForeground, String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel",channel);
                    // appState is 1 when the push arrived in the foreground and 2 otherwise.
                    jsonObject.put("appState",isForeground?1:2);
                    jsonObject.put("message",message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkReceiveNotificationMessage", jsonObject.toString());
            }

            @Override
            public void onPushRegisterReady(boolean isSuccess, String token) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isRegister",isSuccess);
                    jsonObject.put("pushToken",token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkPushRegisterReadyMsg", jsonObject.toString() );
            }

            @Override
            public void onPushNotificationClickBack(String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pushMessage", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkPushNotificationClickBack", jsonObject.toString() );
            }

            @Override
            public void onNotificationAuthorizationStatus(boolean pushIsGranted) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Uses the same encoding as getAppNotificationAuthorizationStatus in
                    // CGSdkUtilsWrapper: 3 when granted, 2 otherwise.
                    jsonObject.put("status", pushIsGranted?3:2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnNotificationAuthorizationStatus", jsonObject.toString() );
            }
        });

        CGSdk.registerMarketingListener(new CGSdk.OnReceiveMarketingMessageListener() {
            @Override
            public void onReceiveMarketingMessage(String channel, String label, String followPointId) {
                // Keys are channel, label and fpid; followPointId is sent under the short key
                // fpid.
                HashMap<String, String> map = new HashMap<>();
                map.put("channel", channel);
                map.put("label", label);
                map.put("fpid", followPointId);
                JSONObject jsonObject = new JSONObject(map);
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkReceiveMarketingMessage", jsonObject.toString());
            }
        });

        CGSdk.registerRequestPermissionListener(new CGSdk.OnRequestPermissionListener() {
            @Override
            public void onRequestPermissionResult(HashMap<String, Integer> mapPermissions) {
                // Each permission name becomes a key, with its integer result as the value.
                JSONObject jsonObject = new JSONObject(mapPermissions);
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkRequestPermissionResult", jsonObject.toString());
            }
        });

        CGSdk.install(settings, new CGSdk.OnInstallSdkListener() {
            @Override
            @AroundCallback(type = OnReceiveCallbackComponent.class)
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkInstallSuccess", "");
            }

            @Override
            @AroundCallback(type = OnReceiveCallbackComponent.class)
            public void onError(CGError error) {
                // The error is sent as the string returned by toJsonString.
                UnityPlayer.UnitySendMessage(gameObject, "OnSdkInstallError", error.toJsonString());
            }
        });
    }

    public static void setGameLanguage(int languageCode) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "setGameLanguage language code = " + languageCode);
        // The code is used as an ordinal into CGLanguage.values(), so it must match the enum's
        // declared order. A code of 0 picks the first constant, and a negative or too-large code
        // throws ArrayIndexOutOfBoundsException.
        CGSdk.CGLanguage language = CGSdk.CGLanguage.values()[languageCode];
        CGSdk.setGameLanguage(language);
    }

    public static void startGameServer(){
        CGSdk.startGameServer();
    }

    @Deprecated
    public static void endGameServer(){
        CGSdk.endGameServer();
    }

    public static void traceData(String event, String params, int type){
        JSONObject jsonObject = null;
        try {
            // Null or empty params, and params that fail to parse, both leave jsonObject null; the
            // event is traced either way.
            if (!TextUtils.isEmpty(params)) {
                jsonObject = new JSONObject(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CGSdk.traceData(event, jsonObject, type);
    }


    public static boolean isSdkInstalled(){
        return CGSdk.isSdkInstalled();
    }

    public static void logUserLogin(String oldUserId){
        CGSdk.logUserLogin(oldUserId);
    }

    public static void logNewUser(String newUserId) {
        CGSdk.logNewUser(newUserId);
    }

    public static void logUserLogout() {
        CGSdk.logUserLogout();
    }

    public static void logUserInfoUpdate(String userName,
                                                String email,
                                                String telephoneNumber,
                                                String avatar,
                                                String description,
                                                boolean isLogAll){
        UserInfo userInfo = new UserInfo();
        userInfo.update(userName, email, telephoneNumber, avatar,description, isLogAll);
        CGSdk.logUserInfoUpdate(userInfo);
    }

    public static void logPayment(String orderId,
                                             String productId,
                                             String productName,
                                             String price) {
    }

    public static void reportExceptionToCrashlytics(String errorTag, String stackTrace){
        // The Unity stack trace text becomes the message of a cause Throwable, and errorTag
        // becomes the message of the wrapping Exception. The Java stack frames recorded are those
        // of this method, not of the Unity code.
        Throwable throwable = new Throwable(stackTrace);
        Exception exception = new Exception(errorTag, throwable);
        CGSdk.reportExceptionToCrashlytics(exception);
    }

    public static void setConfigEndPointBackUp(String address){
        if(TextUtils.isEmpty(address)){
            // Rejects null or empty addresses before anything reaches CGSdk.
            throw new IllegalArgumentException("error:config endpoint must not be empty,if you use this api");
        }
        CGSdk.setConfigEndpointBackup(address);
    }

    public static void quaryDeviceLevel(final String deviceInfoJson) {
        // An empty string returns without sending any message to Unity; a null string throws
        // NullPointerException here.
        if (deviceInfoJson.isEmpty()) return;
        try {
            JSONObject deviceJson = new JSONObject(deviceInfoJson);
            // gameName is required: if it is missing, getString throws and the catch below reports
            // OnQueryDeviceLevelFail. It is then removed so DeviceInfo is built only from the
            // remaining keys. For example, an object with gameName g and one other key k yields
            // gameName g and a DeviceInfo built from k alone.
            String gameName = deviceJson.getString("gameName");
            deviceJson.remove("gameName");
            DeviceInfo deviceInfo = new DeviceInfo(deviceJson);
            CGSdk.queryDeviceLevel(gameName, deviceInfo, new DeviceUtils.OnQueryDeviceLevel() {
                @Override
                public void onQuerySuccess(JSONObject data) {
                    UnityPlayer.UnitySendMessage(gameObject,"OnQueryDeviceLevelSuccess", data.toString());
                }

                @Override
                public void onQueryFail() {
                    UnityPlayer.UnitySendMessage(gameObject,"OnQueryDeviceLevelFail", "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures use the same fail message as the query callback, so Unity sees a
            // single failure path.
            UnityPlayer.UnitySendMessage(gameObject,"OnQueryDeviceLevelFail", "");
        }
    }
}
