/*
 * Singleton module that reads the caffeine server URL and loads one push helper per name in the
 * "adapters" array. For each name it takes the config object under that same lowercased key,
 * creates the helper by reflection, initializes it and stores it. onStart and onUserLogin then fan
 * out to every stored helper. A missing server URL throws to the caller. A failing helper stops
 * the loop and leaves moduleInitialized false, while helpers already stored stay active.
 */
package com.caltanix.sdk.caffeine;

import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caffeine module.
 * Contains one or more push notification helpers, loaded by name from the "adapters" config.
 */

public class CGCaffeine extends BaseModule {

    private String registerUrl;

    private static final String LOG_TAG = CGCaffeine.class.getSimpleName();
    /**
     * Formats to "4.0.14.0.0".
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);

    /**
     * Keyed by lowercased adapter name; a duplicate name replaces the earlier helper.
     */
    private Map<String, BaseCaffeineHelper> caffeineHelpers = new HashMap<>();

    private static final CGCaffeine instance = new CGCaffeine();

    public static CGCaffeine getInstance() {
        return instance;
    }

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    private CGCaffeine() {}

    @Override
    public void initialize(final JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());
        
        // Outside the try, so a missing key throws JSONException to the caller.
        registerUrl = config.getString("caffeine_server_url");
        
        try {
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i=0; i<adapters.length(); ++i) {
                // Adapter "Adm" becomes "adm", so its config object must sit under the lowercase
                // key.
                String helperName = adapters.getString(i).toLowerCase();
                JSONObject helperConfig = config.getJSONObject(helperName);
                BaseCaffeineHelper helper = getHelper(helperName);
                // initialize runs before put, so a helper whose initialize throws is never stored.
                helper.initialize(helperConfig);
                caffeineHelpers.put(helperName, helper);
            }
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Enabled helpers: " + caffeineHelpers.keySet())
                    .build());
            
            // Switch to the backup server url if the primary host is unreachable
            if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup()) && registerUrl.split("/").length > 2) {
                SystemUtil.ping(new SystemUtil.pingCallBack() {
                    @Override
                    public void connect(boolean connect) {
                        if (!connect && config.has("caffeine_server_url_backup")) {
                            try {
                                registerUrl = config.getString("caffeine_server_url_backup");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, registerUrl.split("/")[2]);
            }
            // Reached only when every listed helper initialized.
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Caffeine module initialize failed")
                    .build());
        }
    }
    
    private BaseCaffeineHelper getHelper(String helperName) 
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        helperName = helperName.toLowerCase();
        // "adm" resolves to com.caltanix.sdk.caffeine.adm.CGAdmHelper, whose static getInstance is
        // called with no arguments. The class must extend BaseCaffeineHelper or the cast throws.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(
                String.format("com.caltanix.sdk.caffeine.%s.CG%c%sHelper",
                        helperName,
                        Character.toUpperCase(helperName.charAt(0)),
                        helperName.substring(1)
                ),
                "getInstance",
                null);
    }
    
    @Override
    public void onStart() {
        // HashMap iteration, so helper call order is unspecified.
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(helperName);
            helper.onStart();
        }
    }

    @Override
    public void onUserLogin(String playerID) {
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(helperName);
            helper.onUserLogin(playerID);
        }
    }

    public String getRegisterUrl() {
        return registerUrl;
    }
    
    @Override
    public boolean isUserLoginRequired() {
        return false;
    }
}
