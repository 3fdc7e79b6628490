package com.caltanix.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EnabledModules implements Proguard {
    private final Map<String, BaseModule> modules = new LinkedHashMap<>();

    public synchronized void put(String name, BaseModule module) {
        modules.put(name, module);
    }

    public synchronized BaseModule get(String name) {
        return modules.get(name);
    }

    public synchronized boolean containsKey(String name) {
        return modules.containsKey(name);
    }

    public synchronized Set<String> keySet() {
        return new LinkedHashSet<>(modules.keySet());
    }

    private synchronized List<BaseModule> snapshot() {
        return new ArrayList<>(modules.values());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : snapshot()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSessionStart() {
        for (BaseModule module : snapshot()) {
            module.onSessionStart();
        }
    }

    public void onSessionEnd() {
        for (BaseModule module : snapshot()) {
            module.onSesseionEnd();
        }
    }

    public void onNewUser(String uid) {
        for (BaseModule module : snapshot()) {
            module.onNewUser(uid);
        }
    }

    public void onUserLogin(String uid) {
        for (BaseModule module : snapshot()) {
            module.onUserLogin(uid);
        }
    }

    public void onUserLogout() {
        for (BaseModule module : snapshot()) {
            module.onUserLogout();
        }
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
        for (BaseModule module : snapshot()) {
            module.onUserInfoUpdate(userInfo);
        }
    }

    public void logPayment(String productId, String orderId, String throughCargo, JSONObject paymentData, JSONObject failureData) {
        for (BaseModule module : snapshot()) {
            module.onPayment(productId, orderId, throughCargo, paymentData, failureData);
        }
    }

    public void onNetworkChange(boolean connected) {
        for (BaseModule module : snapshot()) {
            module.netWorkConnection(connected);
        }
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseModule module : snapshot()) {
            module.onInstallReferrerReceiver(context, intent);
        }
    }

    public void loginSocial(String type, CGCallback callback) {
        for (BaseModule module : snapshot()) {
            module.onSocialLogin(type, callback);
        }
    }

    public void socialUserUpdate(String type, CGCallback callback) {
        for (BaseModule module : snapshot()) {
            module.onSocialUserUpdate(type, callback);
        }
    }

    public void traceData(String event, JSONObject params, int channelType) {
        for (BaseModule module : snapshot()) {
            module.onTraceData(event, params, channelType);
        }
    }

    public void onStart() {
        for (BaseModule module : snapshot()) {
            module.onStart();
        }
    }

    public void onPause() {
        for (BaseModule module : snapshot()) {
            module.onPause();
        }
    }

    public void onResume() {
        for (BaseModule module : snapshot()) {
            module.onResume();
        }
    }

    public void onStop() {
        for (BaseModule module : snapshot()) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (BaseModule module : snapshot()) {
            module.onDestroy();
        }
    }
}
