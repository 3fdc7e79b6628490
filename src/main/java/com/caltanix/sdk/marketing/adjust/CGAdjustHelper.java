/*
 * Connects the host SDK's marketing hooks to the Adjust attribution library. initialize reads
 * tokens and optional flags from a JSON config and builds an AdjustConfig with result listeners, a
 * default tracker and an attribution listener, then starts Adjust. That attribution listener saves
 * the adid, network, tracker name and campaign to local storage, which getAdjustId, getCampaign
 * and isHighQualityUserFromAds read back later. Lifecycle, connectivity, login, user and trace
 * callbacks either forward to Adjust or build events through the two adjustTrackEvent overloads.
 * The static click label is shared between the attribution callback and onUserLogin, so whichever
 * of the two runs second can deliver the marketing message.
 */
package com.caltanix.sdk.marketing.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ChannelUtil;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton reached through getInstance; initialize must run before the event methods,
 * because the tokens they send are only set there.
 */
public class CGAdjustHelper extends BaseMarketingHelper {

    private static final String LOG_TAG = CGAdjustHelper.class.getSimpleName();
    /**
     * Joins the two parts with a dot, giving "4.0.14.0.0"; it is only written to the init log.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);

    private static final CGAdjustHelper instance = new CGAdjustHelper();
    /**
     * Local storage key for the attribution adid, which getAdjustId reads when Adjust has no adid
     * yet.
     */
    private static final String KEY_ADJUST_ID = "FP_MARKETING_ADJUST_ID";
    /**
     * Set only by onUserLogin; onUserInfoUpdate sends it as fpid, so it is null if no login has
     * happened yet.
     */
    private String mUid;

    /**
     * Lazy cache for getCampaign, filled from the "install_source" entry; the attribution listener
     * declares its own local campaign and never writes this field.
     */
    private String campaign = null;
    /**
     * Static, so a label from an attribution callback that arrives before login stays available
     * for onUserLogin.
     */
    private static String adjustClickLabel;

    private String appToken;
    private String firstLaunchEventToken;
    private String newUserEventToken;
    /**
     * Stays false when the config lacks the key; when true, onUserInfoUpdate sends the
     * first-launch event on every call instead of once.
     */
    private boolean isResendEventEnabled;

    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    public static CGAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject jsonObject) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("adjust helper init with config data, adjust library version = " + Adjust.getSdkVersion()).build());
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());
        // getString throws if either required token is missing, which aborts initialize before
        // Adjust starts and leaves helperInitialized false.
        appToken = jsonObject.getString("app_token");
        firstLaunchEventToken = jsonObject.getString("first_launch_event_token");
        // The new-user token is optional; if it is absent it stays null and onNewUser sends
        // nothing.
        if (jsonObject.has("new_user_event_token")) {
            newUserEventToken = jsonObject.getString("new_user_event_token");
        }

        if (jsonObject.has("enable_resend_event")) {
            isResendEventEnabled = jsonObject.getBoolean("enable_resend_event");
        }
        // These keep their zero defaults when no signature block is present, and the secret is
        // then skipped by the sdkId check below.
        long sdkId = 0;
        long info1 = 0;
        long info2 = 0;
        long info3 = 0;
        long info4 = 0;
        // If the block is present, all five longs are required, and any missing one throws out of
        // initialize.
        if (jsonObject.has("signature")) {
            JSONObject signature = jsonObject.getJSONObject("signature");
            sdkId = signature.getLong("secretId");
            info1 = signature.getLong("info1");
            info2 = signature.getLong("info2");
            info3 = signature.getLong("info3");
            info4 = signature.getLong("info4");
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("adjust signature:" + info1 + "," + info2 + "," + info3 + "," + info4).build());
        }

        String env = RuntimeConstantsUtils.getEnvironment();
        // The environment string comes from runtime constants, and the current activity serves as
        // the library's context.
        AdjustConfig config = new AdjustConfig(ContextUtils.getCurrentActivity(),appToken,env);

        config.setLogLevel(LogLevel.VERBOSE);

        //不使用adjust的事件缓存机制
        config.setEventBufferingEnabled(false);

        // Each of the four result listeners logs the JSON response and forwards it to
        // VerificationUtils, passing 1 for success and 0 for failure.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("adjust EventTrackingSucceeded: %s", eventSuccessResponseData.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust EventTrackingSucceeded: %s", eventSuccessResponseData.jsonResponse), 1);
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("adjust EventTrackingFailed: %s", eventFailureResponseData.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust EventTrackingFailed: %s", eventFailureResponseData.jsonResponse), 0);

            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("adjust OnSessionTrackingSucceeded: %s", sessionSuccessResponseData.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust OnSessionTrackingSucceeded: %s", sessionSuccessResponseData.jsonResponse), 1);

            }
        });
        config.setOnSessionTrackingFailedListener( new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("adjust OnSessionTrackingFailed: %s", sessionFailureResponseData.jsonResponse)).build());
                VerificationUtils.FunctionSendToPc("result", String.format("adjust OnSessionTrackingFailed: %s", sessionFailureResponseData.jsonResponse), 0);

            }
        });

        // The channel lookup sits in its own try block, so a failure here only skips the default
        // tracker and does not stop initialization.
        try {
            String track = ChannelUtil.getChannel(ContextUtils.getCurrentActivity());
            if (!TextUtils.isEmpty(track)) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("adjust track: %s", track)).build());
                config.setDefaultTracker(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (sdkId > 0) {
            config.setAppSecret(sdkId, info1, info2, info3, info4);
        }
        // The library calls this asynchronously once attribution is known, possibly more than
        // once. Each field is saved only when present, so a later attribution that lacks a value
        // keeps the earlier stored one.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {

                // 将广告相关信息保存在本地
                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                        .eTag("onReceiveMarketingMessage")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .logs("adjustAttribution = " + String.format("%s", adjustAttribution.toString()))
                        .build());
                if (adjustAttribution.adid != null) {
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), KEY_ADJUST_ID, adjustAttribution.adid);
                }

                if (adjustAttribution.clickLabel != null) {
                    adjustClickLabel = adjustAttribution.clickLabel;
                    // The message goes out here only if a user is already logged in; otherwise
                    // onUserLogin sends it later using the stored static label.
                    if (ContextUtils.getCurrentUser().getUid() != null) {
                        CGSdk.OnReceiveMarketingMessageListener listener = CGSdk.getMarketingListener();
                        if (listener != null) {
                            listener.onReceiveMarketingMessage("adjust", adjustClickLabel, ContextUtils.getCurrentUser().getUid());
                        }
                    }
                }

                String network = adjustAttribution.network;
                if (!TextUtils.isEmpty(network)) {
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "install_source_network", network);

                }
                String trackName = adjustAttribution.trackerName;
                if (!TextUtils.isEmpty(trackName)) {
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "install_source", trackName);
                }

                // Saved under "adjust_attribution", which isHighQualityUserFromAds reads, while
                // getCampaign reads "install_source", which holds the tracker name.
                String campaign = adjustAttribution.campaign;
                if (!TextUtils.isEmpty(campaign)) {
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "adjust_attribution", campaign);
                }

            }
        });

        // Called after every listener and option is set, because the config is handed to the
        // library at this point.
        Adjust.onCreate(config);

        // Starts offline only when offline mode is on and there is no network at launch; after
        // that, netWorkConnection toggles the setting.
        if (ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable) {
            Adjust.setOfflineMode(true);
        }

        // Reached only when every step above succeeded, so helperInitialized means Adjust was
        // actually started.
        helperConfig = jsonObject;
        helperInitialized = true;
    }

    /**
     * Null or empty tokens are ignored and never reach Adjust.
     */
    public void setPushToken(String token) {
        if (!TextUtils.isEmpty(token) ) {
            Adjust.setPushToken(token,ContextUtils.getCurrentActivity());
        }
    }

    /**
     * Prefers the live adid from the library and falls back to the value saved by the attribution
     * listener; the result is null if neither exists.
     */
    public String getAdjustId() {
        String adId = Adjust.getAdid();
        if (adId == null) {
            Context context = ContextUtils.getCurrentActivity();
            adId = LocalStorageUtils.retrieve(context, KEY_ADJUST_ID, null);
        }
        return adId;
    }

    @ApiAnnotation(clazz = "CGAdjustHelper")
    public void adjustTrackEvent(String eventToken) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("adjust helper trace event token = " + eventToken).build());
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * Each map entry becomes a callback parameter; a null or empty map sends the same plain event
     * as the single-argument overload.
     */
    @ApiAnnotation(clazz = "CGAdjustHelper")
    public void adjustTrackEvent(String eventToken, HashMap<String, String> addedParams) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        if (addedParams != null && addedParams.size() > 0) {
            for (String key : addedParams.keySet()) {
                adjustEvent.addCallbackParameter(key, addedParams.get(key));
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The value is read from storage only while the cache is empty, so once it is set, later
     * attribution updates are not seen by this instance.
     */
    public String getCampaign () {
        if (TextUtils.isEmpty(campaign)) {
            campaign = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "install_source", null);
        }
        return campaign;
    }

    /**
     * Matching is case-insensitive and uses substrings: "Spring_AEO_US" lowercases to
     * "spring_aeo_us", which contains "_aeo_", so the result is true; "spring_us" gives false, and
     * so does a missing value.
     */
    public boolean isHighQualityUserFromAds () {
        boolean isHighQualityUser = false;
        String campaign = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "adjust_attribution", null);

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("isHighQualityUser = " + (!TextUtils.isEmpty(campaign) ? campaign : "null")).build());

        if (!TextUtils.isEmpty(campaign)) {
            isHighQualityUser = campaign.toLowerCase().contains("_vo_") || campaign.toLowerCase().contains("_aeo_") || campaign.toLowerCase().contains("_2.5_") || campaign.toLowerCase().contains("_3.0_");
        }

        return isHighQualityUser;
    }

    /**
     * Has an effect only in offline mode: a lost connection turns offline on, and a restored
     * connection turns it off.
     */
    @Override
    public void netWorkConnection(boolean isConnected) {
        if (ContextUtils.isOffLineMode()) {
            Adjust.setOfflineMode(!isConnected);
        }
    }
    @Override
    public void onPause() {
        Adjust.onPause();
    }
    @Override
    public void onResume() {
        Adjust.onResume();
    }

    /**
     * Saves the uid for later fpid use, then delivers any click label that arrived before login.
     */
    @Override
    public void onUserLogin(String uid) {
        mUid = uid;
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Adjust helper onUserLogin.").build());
        if (uid != null && adjustClickLabel != null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Adjust helper onReceiveMarketingMessage.").build());
            CGSdk.OnReceiveMarketingMessageListener listener = CGSdk.getMarketingListener();
            if (listener != null) {
                listener.onReceiveMarketingMessage("adjust", adjustClickLabel, uid);
            }
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        // The flag is saved only after the event is sent. With the default false setting, the
        // first call sends the event and sets the flag, and every later call returns here unless
        // resend is enabled.
        if (LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "ADJUST_FIRST_OPEN_SEND", false) && !isResendEventEnabled) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Put in without an emptiness check, unlike the other values, so fpid may be null.
        params.put("fpid", mUid);

        String distinctId = DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        if (!TextUtils.isEmpty(distinctId)) {
            params.put("distinct_id", distinctId);
        }

        String roleId = userInfo.getGameUserId();
        if (!TextUtils.isEmpty(roleId)) {
            params.put("role_id", roleId);
        }
        // Sends the first-launch token that initialize read from the config as required.
        adjustTrackEvent(firstLaunchEventToken, params);
        LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "ADJUST_FIRST_OPEN_SEND", true);
    }

    @Override
    public void onNewUser(String uid) {
        // Returns early when no new-user token was configured.
        if (TextUtils.isEmpty(newUserEventToken)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("fpid", uid);
        }

        String distinctId = DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        if (!TextUtils.isEmpty(distinctId)) {
            params.put("distinct_id", distinctId);
        }
        adjustTrackEvent(newUserEventToken, params);
    }

    @Override
    public void onTraceData(String eventName, JSONObject eventValue, int whichDataChannel) {
        // Writes the channel mask and its masked value to the log before filtering.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[century game] adjust onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.ADJUST:%d", whichDataChannel, (whichDataChannel & CGDataChannelType.ADJUST))).build());
        // Exact equality on the combined value; other masks fall through to the bit test below.
        if (whichDataChannel == CGDataChannelType.ALL_NOINCLUDE_ADJUST) {
            return;
        }

        // 0x10 is the Adjust data channel bit
        if ((whichDataChannel & CGDataChannelType.ADJUST) != 0) {
            if (eventValue == null) {
                adjustTrackEvent(eventName);
            } else {
                // Every value is read with getString, and a key that throws is skipped while the
                // remaining keys are still sent.
                Iterator<String> keys = eventValue.keys();
                HashMap<String, String> params = new HashMap<>();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        params.put(key, eventValue.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adjustTrackEvent(eventName, params);
            }
        }
    }

}
