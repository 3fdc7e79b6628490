package com.caltanix.sdk.marketing;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CGMarketing is a single instance class, the marketing manager: it starts the helpers named in its config
 * (adjust, googleanalytics, thinkinggame, survey) and passes them the module hooks.
 */
public class CGMarketing extends BaseModule {
    private static final String LOG_TAG = "CGMarketing";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final CGMarketing instance = new CGMarketing();
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    private CGMarketing() {

    }

    public static CGMarketing getInstance() {
        return CGMarketing.instance;
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());

            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                String helperName = adapters.getString(i).toLowerCase();
                if (!config.has(helperName)) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Marketing adapter config error, please check: " + helperName).build());
                    continue;
                }
                JSONObject helperConfig = config.getJSONObject(helperName);
                BaseMarketingHelper helper = getHelper(helperName);
                helper.initialize(helperConfig);

                this.marketingHelpers.put(helperName, helper);
            }

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Enabled helpers: " + this.marketingHelpers.keySet()).build());

            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Marketing Module initialize failed").build());
        }
    }

    private static BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String lower = helperName.toLowerCase();
        String className = String.format("com.caltanix.sdk.marketing.%s.CG%c%sHelper",
                lower,
                Character.toUpperCase(lower.charAt(0)),
                lower.substring(1)
        );
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onPause() {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onResume();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onUserLogin(userId);
        }
    }

    @Override
    public void onUserLogout() {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onUserLogout();
        }
    }

    @Override
    public void onNewUser(String userId) {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onNewUser(userId);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onTraceData(String event, JSONObject paramsJson, int tag) {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onTraceData(event, paramsJson, tag);
        }
    }

    @Override
    public void onSessionStart() {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onSessionStart();
        }
    }

    @Override
    public void onSesseionEnd() {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).onSesseionEnd();
        }
    }

    @Override
    public void netWorkConnection(boolean connection) {
        for (String helperName : this.marketingHelpers.keySet()) {
            this.marketingHelpers.get(helperName).netWorkConnection(connection);
        }
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        return this.isModuleInitialized() && this.marketingHelpers.containsKey(helperName);
    }
}
