/*
 * Forwards the SDK's marketing lifecycle callbacks to a ThinkingAnalytics SDK instance. initialize
 * reads the app id, server URL, auto-track type list and role-id flag from config. It then creates
 * the shared instance, identifies the device by its UUID and turns on automatic lifecycle
 * tracking. Later login, new-user and user-info callbacks log the SDK in with either the account
 * id or the game role id, and write user properties. Events sent through TGTrace first pass
 * through getBaseParamsJson, which merges the caller's properties with device, app and
 * current-user fields. The static taInstance, level and viplevel are shared state: until
 * initialize succeeds, the calls that check taInstance only log an error, and the two levels hold
 * the baseline that level-up events are measured against.
 */
package com.caltanix.sdk.marketing.thinkinggame;

import android.app.Activity;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import cn.thinkingdata.android.ThinkingAnalyticsSDK.AutoTrackEventType;

import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGThinkinggameHelper extends BaseMarketingHelper {

    /**
     * Simple class name, used as the log tag and as the module name in the version log line.
     */
    private static final String LOG_TAG =CGThinkinggameHelper.class.getSimpleName();
    private static final String SUB_MODULE_VERSION=String.format("%s.%s","4.0.14.0",0);

    /**
     * Stays null until initialize reaches the sharedInstance call; each SDK-facing method checks
     * it and only logs an error while it is null.
     */
    private static ThinkingAnalyticsSDK taInstance = null;
    /**
     * Last game level seen; -1 means no level has been reported since start or since the last
     * logout, so the next report becomes a baseline instead of a level-up event.
     */
    private static AtomicInteger level  = new AtomicInteger(-1);
    /**
     * Same baseline rule as level, applied to the VIP level and the viplevel_up event.
     */
    private static AtomicInteger viplevel =new AtomicInteger(-1);
    /**
     * The full set of six auto-track types, used by initialize when the configured list contains
     * "all"; it is filled by getInstance.
     */
    private static List<AutoTrackEventType> allEventTypeList;


    /**
     * Account user id from onUserLogin or onNewUser, cleared on logout. It is sent as fpid and
     * compared with the fpid of the stored account-creation record.
     */
    private String mUid = null;
    /**
     * When true, the SDK is logged in with the game role id in onUserInfoUpdate instead of the
     * account id; it stays false unless the config key is present.
     */
    private boolean mIsRoleIdMainKey=false;


    /**
     * Eagerly created single instance returned by getInstance.
     */
    private static final CGThinkinggameHelper instance = new CGThinkinggameHelper();

    /**
     * Rebuilds allEventTypeList on every call, so the "all" path in initialize depends on
     * getInstance having been called before it.
     */
    public static CGThinkinggameHelper getInstance() {
        allEventTypeList = new ArrayList<>();
        allEventTypeList.add(AutoTrackEventType.APP_INSTALL);
        allEventTypeList.add(AutoTrackEventType.APP_START);
        allEventTypeList.add(AutoTrackEventType.APP_END);
        allEventTypeList.add(AutoTrackEventType.APP_VIEW_SCREEN);
        allEventTypeList.add(AutoTrackEventType.APP_CLICK);
        allEventTypeList.add(AutoTrackEventType.APP_CRASH);

        return instance;
    }

    private static CGLogUtil mLogUtil=new CGLogUtil("marketing",LOG_TAG);
    /**
     * The keys ta_app_id, ta_server_url and ta_typelist are required. A missing one throws
     * JSONException out of this method before sharedInstance runs, so taInstance stays null.
     * is_roleId_cover_accountId is optional.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
      mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
              .logLevel(CGLog.LogLevel.d)
              .logs(LogUtil.getJsonFormate(config.toString(),"[century game] thinking game init:"))
              .build());


        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("thinking game library version = 2.5.2")
                .build());
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION))
                .build());

        String taAppId = config.getString("ta_app_id");
        String taServerUrl = config.getString("ta_server_url");
        JSONArray taTypeList = config.getJSONArray("ta_typelist");
        if (config.has("is_roleId_cover_accountId")){
            mIsRoleIdMainKey=config.getBoolean("is_roleId_cover_accountId");
        }


        // The shared SDK instance and a TDConfig for the same app id and server URL are both
        // obtained from the current activity; the config's default time zone is set to UTC.
        taInstance =  ThinkingAnalyticsSDK.sharedInstance(ContextUtils.getCurrentActivity(),taAppId,taServerUrl);
        TDConfig tdConfig = TDConfig.getInstance(ContextUtils.getCurrentActivity(),taAppId,taServerUrl);
        tdConfig.setDefaultTimeZone(TimeZone.getTimeZone("UTC"));
        // The device UUID becomes the SDK's distinct id through identify; getDistinctId returns
        // the same value.
        String uuid=DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName("initialize")
                .eTag("tga-initialize")
                .className(LOG_TAG)
                .logs("uuid:"+uuid)
                .build());
        taInstance.identify(uuid);

        // The test runs on the serialized array text in lower case, so an element "all" in any
        // letter case, e.g. ["APP_START","All"], enables all six types and every other entry is
        // ignored.
        if (taTypeList.toString().toLowerCase().contains("\"all\"")){   //配置 all 时默认采集所有的生命周期事件
            taInstance.enableAutoTrack(allEventTypeList);
        }else{
            List<AutoTrackEventType> eventTypeList = new ArrayList<>();
            // Names match exactly and case-sensitively, and unknown names are skipped; e.g.
            // ["APP_START","app_end","X"] yields only APP_START.
            for (int i = 0; i < taTypeList.length(); ++i) {
                String taEventType = taTypeList.getString(i);
                switch (taEventType) {
                    case "APP_INSTALL":
                        eventTypeList.add(AutoTrackEventType.APP_INSTALL);
                        break;
                    case "APP_START":
                        eventTypeList.add(AutoTrackEventType.APP_START);
                        break;
                    case "APP_END":
                        eventTypeList.add(AutoTrackEventType.APP_END);
                        break;
                    case "APP_CRASH":
                        eventTypeList.add(AutoTrackEventType.APP_CRASH);
                        break;
                    case "APP_CLICK":
                        eventTypeList.add(AutoTrackEventType.APP_CLICK);
                        break;
                    case "APP_VIEW_SCREEN":
                        eventTypeList.add(AutoTrackEventType.APP_VIEW_SCREEN);
                        break;
                    default:
                        break;
                }
            }
            // If no name matched, enableAutoTrack is not called and no lifecycle events are
            // auto-tracked.
            if (eventTypeList.size() > 0) {
                taInstance.enableAutoTrack(eventTypeList);
            }
        }
    }

    @Override
    public void onUserLogin(String userId) {
        mUid = userId;
        if  (taInstance!= null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[century game] thinking game onUserLogin:"+mUid)
                    .build());
            if (!mIsRoleIdMainKey){
                taInstance.login(userId);
            }
        } else {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    @Override
    public void onUserLogout() {
        // The uid and both level baselines are reset before the instance check, so the next user's
        // first level report starts a fresh baseline rather than firing a level-up.
        mUid = null;
        level.set(-1);
        viplevel.set(-1);
        if  (taInstance != null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[century game] thinking game onUserLogout")
                    .build());
            taInstance.logout();
        } else {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    @Override
    public void onNewUser(String newUserId) {
        if  (taInstance != null) {
            Activity currentActivity = ContextUtils.getCurrentActivity();
            mUid = newUserId;
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[century game] thinking game onNewUser:"+newUserId)
                    .build());

            // email is added only when a non-empty stored value exists.
            String email = LocalStorageUtils.retrieve(currentActivity,"account_email", null);
            JSONObject userProperties = new JSONObject();
            try {
                if (!TextUtils.isEmpty(email)) {
                    userProperties.put("email", email);
                }
                userProperties.put("install_os", DeviceUtils.getOsName());
                userProperties.put("ip", ContextUtils.getExternalIp());
                userProperties.put("install_device", DeviceUtils.getDeviceName());

                //取当前会话的账号类型
                CGSession session = CGAccount.getInstance().getSession();
                // social_type is the enum name of the current session's account type; it is
                // omitted when there is no session or no account type.
                if (null != session && null != session.getAccountType()) {
                    String socialType = session.getAccountType().name();
                    if (!TextUtils.isEmpty(socialType)) {
                        userProperties.put("social_type", socialType);
                    }
                }

                // install_ts defaults to the first-launch time. It takes the stored creation time
                // only when the stored record's fpid equals mUid.
                long installTs = LocalStorageUtils.getFirstLaunchTs(currentActivity);
                // The stored value is JSON holding created_ts as a string and fpid; e.g.
                // created_ts "5000" with first launch 3000 in offline mode gives 3000, and the
                // override applies only if fpid matches.
                String userIdCreateTsStr = LocalStorageUtils.retrieve(currentActivity,"created_ts", "");
                if (!TextUtils.isEmpty(userIdCreateTsStr)) {
                    JSONObject userIdCreateTsObj = new JSONObject(userIdCreateTsStr);
                    long userIdCreateTs = Long.parseLong(userIdCreateTsObj.getString("created_ts"));
                    // In offline mode, the earlier of the creation time and the first-launch time
                    // is used.
                    if(ContextUtils.isOffLineMode()) {
                        userIdCreateTs = Math.min(userIdCreateTs, LocalStorageUtils.getFirstLaunchTs(currentActivity));
                    }
                    if ((null != mUid) && (mUid.equals(userIdCreateTsObj.getString("fpid")))) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("userIdCreateTs:" + userIdCreateTs)
                                .build());
                        installTs = userIdCreateTs;
                        userProperties.put("install_ts", getUtcDate(installTs));

                    } else {
                        //保存的创建时间不属于当前用户
                        userProperties.put("install_ts", getUtcDate(installTs));
                    }
                }else {
                    //没有保存的创建时间
                    userProperties.put("install_ts", getUtcDate(installTs));
                }
            } catch (JSONException e) {
                // Properties put before the exception are still used by the login, set-once and
                // trace calls below.
                e.printStackTrace();
            }
            if (!mIsRoleIdMainKey){
                taInstance.login(newUserId);
            }
            // The set-once call receives a fresh merged object, while new_user is traced with the
            // raw userProperties, to which TGTrace adds the base params itself.
            JSONObject baseParamJson=getBaseParamsJson(userProperties);
            taInstance.user_setOnce(baseParamJson);
            TGTrace("new_user", userProperties);
            try {
                // distinctId is put after the set-once call; it is added for the log entry below.
                baseParamJson.put("distinctId",getDistinctId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("onNewUser")
                    .eTag("tga-user-login")
                    .eventParams(baseParamJson.toString())
                    .currentState("success")
                    .logs("event new_user:" + baseParamJson.toString())
                    .build());
        } else{
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("onNewUser")
                    .eTag("tga-user-login")
                    .eventParams(newUserId)
                    .currentState("fail")
                    .logs("[century game] thinking game module not init or init fail：new_user:"+newUserId)
                    .build());
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject properties, int whichDataChannel) {


        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] thinking game onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d",whichDataChannel,whichDataChannel & CGDataChannelType.THINKINGGAME))
                .build());
        // -1 表示所有渠道，第 2 位表示 ThinkingGame 渠道
        if (whichDataChannel != CGDataChannelType.ALL_NOINCLUDE_ADJUST && (whichDataChannel & CGDataChannelType.THINKINGGAME) == 0) {
            return;
        }else {
            // Both branches reach the SDK with the base params; a null map simply sends the common
            // fields only.
            if (properties == null) {
                TGTrace(eventName);
            } else {
                TGTrace(eventName,properties);
            }
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("[century game] thinking game onUserInfoUpdate:"+userInfo.toString())
                .build());
        if  (taInstance != null) {
            taInstance.clearSuperProperties();
            try {
                String userId = userInfo.getGameUserId();
                JSONObject userProperties = new JSONObject();
                // In role-id mode with a non-empty role id, the SDK logs in as the role, writes
                // the base params once, and records last_login_time as a UTC-formatted date.
                if (mIsRoleIdMainKey && !TextUtils.isEmpty(userId)){
                    taInstance.login(userId);
                    JSONObject baseParamJson=getBaseParamsJson(null);
                    taInstance.user_setOnce(baseParamJson);
                    long logintime=SystemUtil.getAppLiveTime();
                    userProperties.put("last_login_time",getUtcDate(logintime));
                }
                // user_set runs on every update with the merged base params, so fpid, level,
                // vip_level and the other fields are overwritten each time.
                taInstance.user_set(getBaseParamsJson(userProperties));

                // Integer.parseInt throws on non-numeric text. The catch below handles it, which
                // also skips the VIP level check.
                if (!TextUtils.isEmpty(userInfo.getLevel())) {
                    int levelNum = Integer.parseInt(userInfo.getLevel());
                    traceLevelUp("level_up", "level", levelNum, level);
                }
                if (!TextUtils.isEmpty(userInfo.getVipLevel())) {
                    int vipLevelNum = Integer.parseInt(userInfo.getVipLevel());
                    traceLevelUp("viplevel_up", "vip_level", vipLevelNum, viplevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.e)
                        .logs("[century game] thinking game onUserInfoUpdate JSONException:" + e.getMessage())
                        .build());
            }

        }else{
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    /**
     * The first value after start or logout only sets the baseline. An event fires only on a
     * strict increase, and lower values never move the baseline down. E.g. -1 then 5 sets the
     * baseline with no event; 7 sends the event with 7; a following 6 does nothing and the
     * baseline stays 7.
     */
    private void traceLevelUp(String event, String attr, int newLevel, AtomicInteger preLevel) throws JSONException {
        JSONObject traceEventObj = new JSONObject();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("[century game] thinking game traceLevelUp:"+preLevel.get())
                .build());
        if (preLevel.get() == -1) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[century game] thinking game un traceLevelUp")
                    .build());
            preLevel.set(newLevel);
        } else if (preLevel.get() < newLevel) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[century game] thinking game traceLevelUp")
                    .build());
            preLevel.set(newLevel);
            // attr is "level" or "vip_level". TGTrace merges base params after these properties,
            // and the base params write the same key from the current user.
            traceEventObj.put(attr, newLevel);
            TGTrace(event, traceEventObj);
        }
    }

    @Override
    public void onSessionStart() {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game onSessionStart")
                    .build());

        JSONObject userProperties = new JSONObject();
        try {
            // SystemUtil.getAppLiveTime supplies the login time, which getUtcDate turns into a
            // Date.
            long logintime=SystemUtil.getAppLiveTime();
            userProperties.put("last_login_time",getUtcDate(logintime));
            TGUserSet(userProperties,SetUserType.USER_SET);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        TGTrace("session_start", userProperties);
    }

    @Override
    public void onSesseionEnd() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.e)
                .logs("[century game] thinking game onSesseionEnd")
                .build());
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("duration", ContextUtils.getSessionLength());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        TGTrace("session_end", userProperties);
    }

    /**
     * Returns a new object each call. Caller properties are copied first, so any common key
     * written afterwards, such as level or vip_level, replaces the caller's value. A null argument
     * yields the common fields only, and a JSONException returns null.
     */
    private JSONObject getBaseParamsJson(JSONObject properties) {
        Activity currentActivity = ContextUtils.getCurrentActivity();
        JSONObject commonJson = null;
        try {
            if(properties != null) {
                commonJson = new JSONObject();
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    commonJson.put(key, properties.get(key));
                }
            }else{
                commonJson = new JSONObject();
            }

            // fpid is present only between a login or new-user call and the next logout.
            if (!TextUtils.isEmpty(mUid)) {
                commonJson.put("fpid",mUid);
            }

            String googlePlayAdId = CGBi.getInstance().getGooglePlayAdId();
            if (!TextUtils.isEmpty(googlePlayAdId)){
                commonJson.put("google_adid", googlePlayAdId);
            }

            commonJson.put("app_version", DeviceUtils.getGameVersionName(currentActivity));

            // game_lang falls back to the runtime language code when the SDK has none, while lang
            // always uses the runtime code.
            String gameLanguageCode = CGSdk.getGameLanguageCode();
            if (gameLanguageCode != null) {
                commonJson.put("game_lang",gameLanguageCode);
            }else{
                commonJson.put("game_lang", RuntimeConstantsUtils.getLanguageCode());
            }

            commonJson.put("lang", RuntimeConstantsUtils.getLanguageCode());
            commonJson.put("android_id", DeviceUtils.getAndroidId(currentActivity));
            commonJson.put("os", DeviceUtils.getOsName());
            commonJson.put("os_version", DeviceUtils.getOsVersion());
            commonJson.put("device", DeviceUtils.getDeviceName());
            // With no current user, server_id and role_id are omitted, vip_level and level are 0,
            // and ispaiduser is false.
            UserInfo user = ContextUtils.getCurrentUser();
            String serverId = null == user ? null : user.getGameServerId();
            if (!TextUtils.isEmpty(serverId)) {
                commonJson.put("server_id", serverId);
            }
            commonJson.put("sdk_version", CGSdk.getSdkVersion());

            // cg_sdk_utctime_set appears only when SystemUtil reports a server timestamp was
            // obtained; it is never written as false.
            if (SystemUtil.isObtainServerTs()){
                commonJson.put("cg_sdk_utctime_set",true);
            }

            commonJson.put("cg_sdk_event_from_frontend","android_frontend");

            String userId = null == user ? null : user.getGameUserId();
            if (!TextUtils.isEmpty(userId)) {
                commonJson.put("role_id",userId);
            }

            // Only all-digit text is parsed, e.g. "3" gives 3, while "", null or "3a" give 0.
            String vipLevel = null == user ? "0" : user.getVipLevel();
            if (!TextUtils.isEmpty(vipLevel) && TextUtils.isDigitsOnly(vipLevel)) {
                commonJson.put("vip_level",Integer.parseInt(vipLevel));
            }else{
                commonJson.put("vip_level", 0);
            }

            commonJson.put("ispaiduser",null == user ? false : user.isPaidUser());

            String level = null == user ? "0" : user.getLevel();
            if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                commonJson.put("level", Integer.parseInt(level));
            }else{
                commonJson.put("level", 0);
            }
            commonJson.put("app_id", CGBi.getAppTag());
            commonJson.put("session_id", ContextUtils.getSessionId());

            // time_zone is omitted when the device time zone string is empty.
            String timeZone= DeviceUtils.getCurrentTimeZone();
            if (!TextUtils.isEmpty(timeZone)){
                commonJson.put("time_zone",timeZone);
            }

            return commonJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGTrace(String eventName) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] thinking game TGTrace eventname:%s",eventName))
                .build());
        if  (taInstance != null) {
            JSONObject baseParamJson=getBaseParamsJson(null);
            taInstance.track(eventName,baseParamJson);
        } else {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGTrace(String eventName, JSONObject properties) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] thinking game TGTrace eventname:%s,properties:%s:",eventName,(null==properties)?"":properties.toString()))
                .build());
        if  (taInstance != null) {
            if (properties == null) {
                taInstance.track(eventName,getBaseParamsJson(null));
            }else{
                taInstance.track(eventName,getBaseParamsJson(properties));
            }
        } else {
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("TGTrace")
                    .eTag("tga-user-login")
                    .eventParams(eventName)
                    .currentState("fail")
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGUserSet(JSONObject properties, SetUserType type) {
        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("TGTrace")
                .eTag("tga-session-start")
                .eventParams(String.format("SetUserType:%s,properties:%s:",type.name(),properties.toString()))
                .currentState("fail")
                .logs(String.format("[century game] thinking game TGUserSet ,SetUserType:%s,properties:%s:",type.name(), properties.toString()))
                .build());
        if  (taInstance != null) {
                switch (type) {
                    case USER_SET:
                        taInstance.user_set(properties);
                        break;
                    case USER_SETONCE:
                        taInstance.user_setOnce(properties);
                        break;
                    case USER_ADD:
                        taInstance.user_add(properties);
                        break;
                    default:
                        break;
                }
        } else {
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("TGTrace")
                    .eTag("tga-session-start")
                    .eventParams(String.format("SetUserType:%s,properties:%s:",type.name(),properties.toString()))
                    .currentState("fail")
                    .logs("[century game] thinking game module not init or init fail")
                    .build());
        }
    }

    @ApiAnnotation(clazz = "CGThinkinggameHelper")
    public void TGUserSet(String jsonStr, int type) {
        if (TextUtils.isEmpty(jsonStr)) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                     .logs("[century game] thinking game TGUserSet get null jsonStr")
                    .build());
            return;
        }

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] thinking game TGUserSet jsonStr:%s,type:%d",jsonStr,type))
                .build());
        try {
            JSONObject properties = new JSONObject(jsonStr);
            switch (type) {
                case 0:
                    TGUserSet(properties, SetUserType.USER_SET);
                    break;
                case 1:
                    TGUserSet(properties, SetUserType.USER_SETONCE);
                    break;
                case 2:
                    TGUserSet(properties, SetUserType.USER_ADD);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            //解析数据失败
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[century game] thinking game TGUserSet fail:"+e.getMessage())
                    .build());
        }
    }

    /**
     * Selects which SDK user-property call TGUserSet makes: user_set, user_setOnce or user_add.
     */
    public enum SetUserType {
        USER_SET,
        USER_SETONCE,
        USER_ADD;

    }

    /**
     * Formats the epoch milliseconds as text with one formatter and parses it back with a second
     * formatter of the same pattern. Any exception yields the current time.
     */
    private Date getUtcDate(long localdate){
        try {
            SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return sdfUTC.parse(sdfLocal.format(new Date(localdate)));
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * The device UUID, the same value given to identify during initialize.
     */
    public String getDistinctId() {
        return DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
    }

}
