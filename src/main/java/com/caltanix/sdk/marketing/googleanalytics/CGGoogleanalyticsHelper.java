/*
 * Sends the SDK's event tracing, user id and user properties to Firebase Analytics through one
 * shared instance. inited reads a locally stored on/off switch, which defaults to on, and if it is
 * on calls initialize with an empty config. initialize gets the FirebaseAnalytics instance for the
 * current activity once and sets moduleInitialized from it. onTraceData filters calls by the
 * channel bitmask and hands matching ones to traceEvent, which turns the JSON parameters into a
 * Bundle. Until the Firebase instance exists, traceEvent and setUserPropertis only write a log
 * entry and onUserLogin does nothing, so nothing is queued for later.
 */
package com.caltanix.sdk.marketing.googleanalytics;

import android.content.Context;
import android.os.Bundle;

import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.LogParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google analytics帮助类
 * 所有操作入口
 **/
public class CGGoogleanalyticsHelper extends BaseMarketingHelper {

    private static final String LOG_TAG = CGGoogleanalyticsHelper.class.getSimpleName();
    /**
     * Formats to "4.0.14.0.0" and is used only in the module line that initialize logs.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final CGGoogleanalyticsHelper instance = new CGGoogleanalyticsHelper();
    /**
     * One static logger serves all calls, tagged with the "marketing" group and this class's
     * simple name.
     */
    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    /**
     * Stays null until initialize obtains it. Every Firebase call in this class checks it first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 用于存储google analytics开关的本地存储KEY
     */
    public static final String KEY_ANALYTICS_ENABLE = "KEY_ANALYTICS_ENABLE";

    /**
     * An absent key counts as enabled, so analytics is on unless an earlier initialize saved
     * "enable": false. If reading the switch fails, the error is logged and initialization still
     * goes ahead.
     */
    public void inited(final Context context) {
        try {
            boolean analyticsEnable = LocalStorageUtils.retrieveBoolean(context, KEY_ANALYTICS_ENABLE, true);
            if (!analyticsEnable) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("google analytics close").build());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }
        try {
            // An empty config has no "enable" key, so the stored switch is not changed here.
            initialize(new JSONObject());
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("google analytics opened").build());
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        // The saved switch is only read by the next inited call. This call still goes on to create
        // the Firebase instance even when enable is false.
        if (config.has("enable")) {
            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), KEY_ANALYTICS_ENABLE, config.getBoolean("enable"));
        }
        // Repeated initialize calls keep the first instance instead of fetching a new one.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ContextUtils.getCurrentActivity());
        }
        moduleInitialized = mFirebaseAnalytics != null;
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("google analytics opened:" + moduleInitialized).build());
    }


    @Override
    public void onUserLogin(String userID) {
        // A login before initialize is dropped, so the user id is not applied later.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(userID);
        }
    }

    /**
     * 模块是否初始化成功
     */
    @Override
    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public static CGGoogleanalyticsHelper getInstance() {
        return instance;
    }


    /**
     * 记录事件打点
     *
     * @param eventName        打点事件名称
     * @param eventParams      打点事件参数
     * @param whichDataChannel 数据打点要输入的渠道
     */
    @Override
    public void onTraceData(String eventName, JSONObject eventParams, int whichDataChannel) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[century game] google analytics onTraceData whichDataChannel:%d,"
                +" whichDataChannel & CGDataChannelType.ADJUST:%d",whichDataChannel,whichDataChannel & CGDataChannelType.GOOGLE_ANALYTICS)).build());
        // -1 selects every channel; otherwise bit 0x20 must be set
        if (whichDataChannel == CGDataChannelType.ALL_NOINCLUDE_ADJUST || (whichDataChannel & CGDataChannelType.GOOGLE_ANALYTICS) != 0) {
            // For example, a channel value of 0x21 has bit 0x20 set and reaches traceEvent, while
            // 0x01 alone is ignored.
            traceEvent(eventName, eventParams);
        }
    }

    /**
     * the user properties is update in firbase
     */
    public void setUserPropertis(JSONObject userPropertis) {
        // A null argument is only logged on this path. Past this check userPropertis is iterated
        // directly.
        if (mFirebaseAnalytics == null) {
            mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                    .methodName("setUserPropertis").eTag("marketing-call-init").eventParams(userPropertis != null ? userPropertis.toString() : null).logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null").build());
            return;
        }
        Iterator<String> it = userPropertis.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                // Each value is stored as text through String.valueOf: 5 becomes "5", true becomes
                // "true" and a nested object becomes its JSON text. If one key fails to read, it
                // is skipped and the loop goes on.
                mFirebaseAnalytics.setUserProperty(key, String.valueOf(userPropertis.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void traceEvent(String eventName, JSONObject eventParams) {
        if (mFirebaseAnalytics == null) {
            mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                    .methodName("traceEvent").eTag("marketing-call-init").eventParams(eventName).logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null").build());
            return;
        }

        Bundle bundle = new Bundle();
        // Null params still log the event, with an empty bundle.
        if (eventParams == null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("google analytics trace data eventname:%s , eventParams:null", eventName)).build());
            return;
        }
        Iterator<String> it = eventParams.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                Object value = eventParams.get(key);
                // Only these six boxed types are copied. Anything else, such as a nested
                // JSONObject, a JSONArray or JSONObject.NULL, is left out without notice. Example:
                // {"lv":3,"ok":true,"tags":[1]} gives an int lv and a boolean ok, with no tags
                // entry.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("google analytics trace data eventname:%s , eventParams:%s", eventName, eventParams.toString())).build());
    }

}
