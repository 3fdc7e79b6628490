package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONObject;

/**
 * Basic module.
 */
public abstract class BaseModule implements Proguard {
    protected boolean moduleInitialized;

    protected JSONObject moduleConfig;

    /**
     * 由子类进行Module的初始化
     * @param moduleConfig
     * @throws Exception
     */
    public abstract void initialize(JSONObject moduleConfig) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public String getModuleName() {
        final String className = getClass().getSimpleName();

        final String removeStr = "Orbit Play";
        return className.replaceAll(removeStr, "").toLowerCase();
    }

    /**
     * An interface for module to do real log logic.
     * @param event  event name
     * @param paramsJson  params
     */
    public void onTraceData(String event, JSONObject paramsJson, int channelType) {
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {

    }

    /**-------------------Module Life Cycles Start----------------------*/
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isHelperEnabled(String name) {
        return false;
    }

    public void onNewUser(String extraData) {

    }

    public void onUserLogin(String extraData) {

    }

    public void onUserLogout() {

    }

    public void onPayment(String productId, String orderId, String throughCargo, JSONObject paymentData, JSONObject failureData) {
    }
    public void onSessionStart() {

    }

    public void onSesseionEnd() {

    }

    public void onSocialLogin(String type, CGCallback cbContext){

    }

    public void onSocialUserUpdate(String type, CGCallback cbContext){

    }

    public boolean isUserLoginRequired() {
        return false;
    }

    public void netWorkConnection(boolean connection){

    }

}
