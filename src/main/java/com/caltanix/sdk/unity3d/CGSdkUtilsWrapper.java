/*
 * Exposes device details, permission checks, notification state and system settings screens to
 * Unity as static calls. Most methods fetch the current activity from ContextUtils on every call.
 * getTotalMemory and getDeviceType instead use the activity captured once by setGameObject, so
 * they depend on that call having run first. The advertising ID is resolved by reflection and
 * cached in a static field after the first success. The notification status is delivered as a
 * UnitySendMessage to the stored game object rather than returned.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.PermissionUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSdkUtilsWrapper {
    private final static String LOG_TAG = "CGSdkUtilsWrapper";
    private static String gameObject;
    /**
     * Captured in setGameObject and not refreshed afterwards; null until then.
     */
    private static Activity activity;
    /**
     * Cached advertising ID; it stays null after a failed lookup, so the next call tries again.
     */
    private static String googlePlayAdId;

    public static void setGameObject(String object){
        activity = ContextUtils.getCurrentActivity();
        gameObject = object;
    }

    public static String getTotalMemory(){
        return DeviceUtils.getTotalMemory(activity);
    }

    public static String getAvailableMemory(){
        return DeviceUtils.getAvailableMemory(ContextUtils.getCurrentActivity());
    }

    public static String getDeviceName(){
        return DeviceUtils.getDeviceName();
    }

    public static String getOsName(){
        return DeviceUtils.getOsName();
    }

    public static String getOsVersion(){
        return DeviceUtils.getOsVersion();
    }

    public static String getLanguage(){
        return DeviceUtils.getLanguage(Locale.getDefault());
    }

    public static String getCountry(){
        return DeviceUtils.getCountry(Locale.getDefault());
    }

    public static String getDeviceType(){
        return DeviceUtils.getDeviceType(activity);
    }

    public static String getScreenSize(){
        return DeviceUtils.getScreenSize(Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static String getScreenOrientation(){
        return DeviceUtils.getScreenOrientation(Configuration.SCREENLAYOUT_LONG_MASK);
    }

    public static String getScreenDensity(){
        return DeviceUtils.getScreenDensity(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }

    public static String getDisplayWidth(){
        return DeviceUtils.getDisplayWidth(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }

    public static String getDisplayHeight(){
        return DeviceUtils.getDisplayHeight(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }

    public static String getGAID(){
        // The client class and its methods are named as strings and invoked by reflection, so this
        // class compiles and loads without Play services on the classpath.
        String advertisingIdClient = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        String method = "getAdvertisingIdInfo";
        String getIdMethod = "getId";
        if(null == googlePlayAdId){
            try {
                final Class<?>[] inputs = new Class<?>[]{ Context.class };
                // Calls the static getAdvertisingIdInfo(Context) with the current activity, then
                // calls getId on the returned object. Any exception is caught below and the method
                // returns null, including a missing class or the Play services call refusing to
                // run on the main thread.
                Object adInfo = ReflectionUtils.invokeStaticMethod(advertisingIdClient, method, inputs, ContextUtils.getCurrentActivity());
                googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(adInfo, getIdMethod, null);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Google Play advertising ID: " + googlePlayAdId);
                // Returns the fetched value even if getId gave null; in that case the cache also
                // stays null and the next call retries.
                return googlePlayAdId;
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Failed to retrieve Google Play advertising ID");
            return null;
        }else{
            return googlePlayAdId;
        }
    }

    public static String getAndroidID(){
        return DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity());
    }

    public static boolean checkSelfPermission(String permission){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "checkSelfPermission = " + permission);
        return PermissionUtil.checkPermission(ContextUtils.getCurrentActivity(), permission);
    }

    public static void requestPermissions(String permission){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "requestPermissions = " + permission);
        // Wraps the single permission in a one-element list for the list-based helper.
        List<String> permissions = Arrays.asList(permission);
        PermissionUtil.requestPermission(ContextUtils.getCurrentActivity(), permissions);
    }

    public static void getAppNotificationAuthorizationStatus(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Status is 3 when notifications are enabled and 2 otherwise. If put fails, an empty
            // JSON object is still sent below.
            jsonObject.put("status", DeviceUtils.isNotificationEnabled(ContextUtils.getCurrentActivity()) ? 3 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result goes back through a Unity message named OnGetNotificationAuthorizationStatus
        // to the game object set in setGameObject. isNotificationStatus returns the same check
        // directly as a boolean.
        UnityPlayer.UnitySendMessage(gameObject, "OnGetNotificationAuthorizationStatus", jsonObject.toString());
    }

    public static void hideBottomUIMenu(){
        SystemUtil.hideBottomUIMenu(ContextUtils.getCurrentActivity());
    }

    public static boolean shouldShowRequestPermissionRationale(String permssionType){
        return PermissionUtil.shouldShowRequestPermissionRationale(ContextUtils.getCurrentActivity(), permssionType);
    }

    public static boolean isNotificationStatus(){
        return DeviceUtils.isNotificationEnabled(ContextUtils.getCurrentActivity());
    }

    public static void showNotificationSettings(){
        DeviceUtils.gotoNotificationSetting(ContextUtils.getCurrentActivity());
    }

    public static long GetFreeDiskSpaceBytes(boolean external){
        return DeviceUtils.getFreeDiskSpaceBytes(ContextUtils.getCurrentActivity(), external);
    }

    public static void OpenSystemSettingsHome(){
        DeviceUtils.openSystemSettingsHome(ContextUtils.getCurrentActivity());
    }

    public static void OpenSystemSettingsStorage(){
        DeviceUtils.openSystemSettingsStorage(ContextUtils.getCurrentActivity());
    }

    public static void OpenSystemSettingsApp(){
        DeviceUtils.openSystemSettingsApp(ContextUtils.getCurrentActivity());
    }

    public static boolean isAppInstalled(String packageName){
        return SystemUtil.isAppInstall(packageName);
    }

}
