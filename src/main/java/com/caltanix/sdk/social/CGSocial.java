package com.caltanix.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CGSocial is a single instance class, social manager. Base on adapter mode.
 * It is not login-gated: social login happens before the user logs in.
 */
public class CGSocial extends BaseModule {
    private static final String LOG_TAG = "CGSocial";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final CGSocial instance = new CGSocial();
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);

    private CGSocial() {

    }

    public static CGSocial getInstance() {
        return CGSocial.instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                    .build());

            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                String helperName = adapters.getString(i).toLowerCase();
                if (config.has(helperName)) {
                    BaseSocialHelper helper = getHelper(helperName);
                    helper.initialize(config.getJSONObject(helperName));

                    this.socialHelpers.put(helperName, helper);
                } else {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("Social adapter config error, please check !!!")
                            .build());
                }
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + this.socialHelpers.keySet())
                    .build());

            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Social Module initialize failed")
                    .build());
        }
    }

    private static BaseSocialHelper getHelper(String helperName) {
        // helper class is resolved by name, e.g. com.caltanix.sdk.social.facebook.CGFacebookHelper
        String className = String.format("com.caltanix.sdk.social.%s.CG%c%sHelper",
                helperName,
                Character.toUpperCase(helperName.charAt(0)),
                helperName.substring(1));
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    /**
     * @param socialType the adapter name ("facebook") or the platform name ("fb"), in any case
     * @return the enabled helper of that social platform, or null
     */
    private BaseSocialHelper findHelper(String socialType) {
        if (socialType == null) {
            return null;
        }
        String type = socialType.toLowerCase();
        for (String helperName : this.socialHelpers.keySet()) {
            BaseSocialHelper helper = this.socialHelpers.get(helperName);
            if (helperName.equals(type) || helper.getPlatformName().equals(type)) {
                return helper;
            }
        }
        return null;
    }

    @Override
    public void onSocialLogin(String type, CGCallback cbContext) {
        BaseSocialHelper helper = findHelper(type);
        if (helper == null) {
            cbContext.onError(CGError.UnknownAccountType);
            return;
        }
        helper.login(cbContext);
    }

    @Override
    public void onSocialUserUpdate(String type, CGCallback cbContext) {
        BaseSocialHelper helper = findHelper(type);
        if (helper == null) {
            cbContext.onError(CGError.UnknownAccountType);
            return;
        }
        helper.userUpdate(cbContext);
    }

    /**
     * Called through CGSdk.callApi("Social.logout"), the bundle's "social_type" names the platform
     */
    public void logout(Bundle bundle) {
        BaseSocialHelper helper = findHelper(bundle.getString("social_type"));
        if (helper != null) {
            helper.logout();
        }
    }

    /**
     * Called through CGSdk.callApi("Social.isUserLoggedIn"), the bundle's "social_type" names the platform
     */
    public boolean isUserLoggedIn(Bundle bundle) {
        BaseSocialHelper helper = findHelper(bundle.getString("social_type"));
        return helper != null && helper.isUserLoggedIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onUserLogin(userId);
        }
    }

    @Override
    public void onTraceData(String event, JSONObject paramsJson, int whichDataChannel) {
        for (String helperName : this.socialHelpers.keySet()) {
            this.socialHelpers.get(helperName).onTraceData(event, paramsJson, whichDataChannel);
        }
    }
}
