/*
 * Runs as a singleton support module. initialize reads a list of adapter names from the config and
 * loads each helper's singleton by reflection. It then initializes each helper with its own config
 * section and stores it under its name. Every lifecycle and user callback is then passed on to all
 * stored helpers. isHelperEnabled checks that map, while openSupportMethod loads a helper by name
 * on its own and calls a public no-argument method on it.
 */
package com.caltanix.sdk.support;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.LogParams;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSupport extends BaseModule {
    private static final String LOG_TAG = "CGSupport";
    /**
     * Formats to "4.0.14.0.0"; it is used only in the startup debug log.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final CGSupport instance = new CGSupport();
    /**
     * Keys are lowercased names after the rate/bot renaming. As a HashMap, the order in which
     * helpers receive forwarded callbacks is unspecified.
     */
    private Map<String, BaseSupportHelper> supportHelpers = new HashMap<>();

    // private field
    private  static CGLogUtil mLogUtil = new CGLogUtil("support", LOG_TAG);

    private CGSupport() {

    }

    public static CGSupport getInstance() {
        return CGSupport.instance;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                           .logLevel(CGLog.LogLevel.d)
                                           .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                                           .build()
                                  );

            // The config must hold an "adapters" array. Each entry is lowercased and must also
            // appear as a key of its own JSON object in the same config.
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                String helperName = adapters.getString(i).toLowerCase();
                // The section is looked up before the renaming below, so the entry "rate" reads
                // the config key "rate" but is stored as "rating".
                JSONObject helperConfig = config.getJSONObject(helperName);

                // 将 rate/bot 映射为 rating/robot
                if ("rate".equals(helperName)) {
                    helperName = "rating";
                }
                if ("bot".equals(helperName)) {
                    helperName = "robot";
                }

                // For example, "rating" resolves to
                // com.caltanix.sdk.support.rating.CGRatingHelper, and its static getInstance
                // result is used.
                BaseSupportHelper helper = getHelper(helperName);
                helper.initialize(helperConfig);

                // A repeated adapter name calls initialize again and replaces the earlier map
                // entry.
                this.supportHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                           .logLevel(CGLog.LogLevel.d)
                                           .logs("Enabled helpers: " + this.supportHelpers.keySet())
                                           .build()
                                  );

            // This is reached only if every adapter loaded and initialized. Helpers stored before
            // a failing one stay in the map and still receive forwarded callbacks.
            moduleInitialized = true;
        }
        catch (Exception e) {
            // Failures are logged and swallowed, not rethrown, so callers cannot tell a failed
            // initialize from a successful one.
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                           .logLevel(CGLog.LogLevel.d)
                                           .logs("Support Module initialize failed")
                                           .build()
                                  );
        }
    }

    /**
     * Builds the class name from the lowercased name with its first letter capitalized. An empty
     * name makes charAt(0) throw StringIndexOutOfBoundsException, which none of the declared
     * exceptions cover.
     */
    private static BaseSupportHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String lower = helperName.toLowerCase();
        String className = String.format("com.caltanix.sdk.support.%s.CG%c%sHelper",
                                         lower,
                                         Character.toUpperCase(lower.charAt(0)),
                                         lower.substring(1)
                                        );
        // Calls getInstance with no arguments. A class whose getInstance does not return a
        // BaseSupportHelper fails the cast with ClassCastException.
        return (BaseSupportHelper)ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onStart() {
        // An exception from one helper stops the loop, so helpers later in map order miss this
        // callback. The other forwarding methods below behave the same way.
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onStart();
        }
    }

    @Override
    public void onStop() {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onStop();
        }
    }

    @Override
    public void onPause() {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onDestroy();
        }
    }

    // 登录
    @Override
    public void onUserLogin(String userId) {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onUserLogin(userId);
        }
    }

    // 更新用户信息
    @Override
    public void onUserInfoUpdate(UserInfo userinfo) {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onUserInfoUpdate(userinfo);
        }
    }

    // 退出登录
    @Override
    public void onUserLogout() {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onUserLogout();
        }
    }

    @Override
    public void onNewUser(String userId) {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onNewUser(userId);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : this.supportHelpers.keySet()) {
            this.supportHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // The name must match a stored key exactly. Because keys are lowercased and renamed,
        // "rating" matches but "Rate" or "rate" does not.
        return this.isModuleInitialized() && this.supportHelpers.containsKey(helperName);
    }

    /**
     * Does not use the stored helpers or the rate/bot renaming. The target method must be public
     * and take no parameters, since getMethod is called without parameter types.
     */
    public static void openSupportMethod(String helperName, String method) {
        // The checked reflection failures are printed and ignored. Runtime exceptions such as
        // ClassCastException still reach the caller.
        try {
            BaseSupportHelper helper = getHelper(helperName);
            Method mtd = helper.getClass().getMethod(method);
            mtd.invoke(helper);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
