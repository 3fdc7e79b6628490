package com.caltanix.sdk.support.helpshift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ResourceUtils;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CGHelpshiftHelper extends BaseSupportHelper {

    private static final String LOG_TAG = CGHelpshiftHelper.class.getSimpleName();
    /**
     * Produces "4.0.14.0.0".
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final CGHelpshiftHelper instance;
    private static CGLogUtil mLogUtil;
    private Delegate mDelegate;
    private boolean ismoduleInitialized = false;// helpshift module 是否初始化
    private int mContactUsType = 0;             // 进入helpshift 界面后是否显示联系客服按钮
    private static String hsAppId;              // helpshift config ID
    private static String hsAppKey;             // helpshift config key
    private static String hsDomain;             // helpshift config domain
    private String hsPrefix = "";               // helpshift config prefix
    private ArrayList<String> mTags;            // helpshift config tags
    private String mCustomTheme;
    private Locale mCurLocale;
    private boolean isDebugOpen = false;
    private static final String SERVER_COUNT = "server_count";
    private static boolean isSendGameUid = false;   // 是否同步gameUid 到 亲文后台

    public static String HELPSHFIT_RESET_THEME_DEFAULT = "cg_helpshift_reset_theme";

    static {
        // Eager singleton created when the class loads; getInstance always returns this object.
        instance = new CGHelpshiftHelper();
        mLogUtil = new CGLogUtil("support", LOG_TAG);
    }

    public static CGHelpshiftHelper getInstance() {

        return instance;
    }

    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void setDelegate(CGHelpshiftHelper.Delegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initialize(JSONObject parms) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build()
        );

        mLogUtil.logToTerminal(
                mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("helpshift library version = 7.8.1")
                        .build()
        );

        // These three keys are required: getString throws when one is missing and initialization
        // stops. The optional keys below keep their defaults when absent.
        hsAppId = parms.getString("helpshift_app_id");
        hsAppKey = parms.getString("helpshift_app_key");
        hsDomain = parms.getString("helpshift_domain");

        if (parms.has("is_send_game_uid")) {
            isSendGameUid = parms.getBoolean("is_send_game_uid");
        }

        if (parms.has("helpshift_prefix")) {
            hsPrefix = parms.getString("helpshift_prefix");
        }

        if (parms.has("debug")) {
            isDebugOpen = parms.getBoolean("debug");
        }

        if (parms.has("helpshift_show_contactUs_type")) {
            mContactUsType = parms.getInt("helpshift_show_contactUs_type");
        }

        boolean installed = initHelpshift();
        try {
            /*
            Map a zh-CN / zh-TW language tag (from the game or, if unset, the device)
            to the matching CGSdk language.
             */
            String gameLanguageCode;
            if ((gameLanguageCode = CGSdk.getGameLanguageCode()) == null) {
                gameLanguageCode = Locale.getDefault().toLanguageTag();
            }

            if (gameLanguageCode.equals("zh-CN")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.SimplifiedChinese);
            } else if (gameLanguageCode.equals("zh-TW")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.TraditionalChinese);
            }

            mLogUtil.logToTerminal(
                    mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("helpshift languagecode:" + getGameLang())
                            .build()
            );
            Support.setSDKLanguage(getGameLang());
            UserInfo userInfo = ContextUtils.getCurrentUser();
            Core.login(new HelpshiftUser.Builder(userInfo.getUid(), userInfo.getEmail())
                    .setName(userInfo.getGameUserName()).build());

            // The module counts as ready only when install succeeded and language setup and login
            // finished without throwing; any exception here leaves it false, so showConversation
            // and showFAQs return early.
            ismoduleInitialized = installed;
        } catch (NoSuchMethodError er) {
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean initHelpshift() {
        // Core.init must come before Core.install.
        Core.init(Support.getInstance());
        int screenOrientation;
        // Locks the support screens to the sensor variant of whatever orientation the current
        // activity has at install time.
        if (ContextUtils.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        int iconResource = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__gcm_icon");
        InstallConfig installConfig;
        // A positive id means the "fp__gcm_icon" drawable exists; otherwise the notification icon
        // is left at the library default.
        if (iconResource > 0) {
            installConfig = new InstallConfig.Builder()
                    .setEnableLogging(isDebugOpen)
                    .setScreenOrientation(screenOrientation)
                    .setEnableInAppNotification(true)
                    .setNotificationIcon(iconResource)
                    .build();
        } else {
            installConfig = new InstallConfig.Builder()
                    .setEnableLogging(isDebugOpen)
                    .setScreenOrientation(screenOrientation)
                    .setEnableInAppNotification(true)
                    .build();
        }

        try {
            Core.install(ContextUtils.getCurrentActivity().getApplication(), hsAppKey, hsDomain, hsAppId, installConfig);
            return true;
        } catch (InstallException ex) {

            // On install failure the module is marked uninitialized so the show methods refuse to
            // open.
            ismoduleInitialized = false;
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("InstallException:" + ex.getMessage())
                    .build());

            ex.printStackTrace();
            return false;
        }
    }

    public void setCustomTags(HashMap<String, Object> tags) {
        if (mTags == null) {
            mTags = new ArrayList<>();
        }

        if (tags == null) {
            return;
        }

        mTags.clear();
        for (String key : tags.keySet()) {
            // Key and value are joined with no separator, so {"lv": 5} gives the tag "lv5". A null
            // map leaves earlier tags in place; a non-null map replaces them.
            String value = String.format("%s%s", key, tags.get(key));
            mTags.add(value);
        }
    }

    private HashMap<String, Object> getHelpshiftMetadata() {
        HashMap<String, Object> metadataMap = new HashMap<>();

        UserInfo userInfo = ContextUtils.getCurrentUser();

        // With a prefix the IDs get a type word, e.g. prefix "abc" and game id "12" give
        // "abcid12"; the uid gets only the prefix, with no type word.
        metadataMap.put("Game ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "id" + ContextUtils.getGameId() : ContextUtils.getGameId());
        metadataMap.put("Funplus ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + userInfo.getUid() : userInfo.getUid());
        metadataMap.put("Game Server ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "server" + userInfo.getGameServerId() : userInfo.getGameServerId());
        metadataMap.put("Game User ID", !TextUtils.isEmpty(hsPrefix) ? hsPrefix + "user" + userInfo.getGameUserId() : userInfo.getGameUserId());
        metadataMap.put("Game User Name", userInfo.getGameUserName());
        metadataMap.put("Game User VIP Level", userInfo.getVipLevel());
        metadataMap.put("Game User Level", userInfo.getLevel());
        metadataMap.put("hs-tags", getTagsData());
        return metadataMap;
    }

    private String[] getTagsData() {
        ArrayList<String> tags = new ArrayList<>();

        UserInfo userInfo = ContextUtils.getCurrentUser();

        if (mTags != null) {
            tags.addAll(mTags);
        }

        // Tags are rebuilt from the current user on every call, so paid status and VIP level are
        // read fresh each time a screen is opened.
        if (userInfo.isPaidUser()) {
            tags.add("Paid User");
        }

        if (userInfo.getVipLevel() != null) {
            tags.add("vip" + userInfo.getVipLevel());
        }

        mLogUtil.logToTerminal(
                mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("[caltanix helpshift]: helpshift getTagsData" + tags.toString())
                        .build()
        );
        return tags.toArray(new String[tags.size()]);
    }

    public void setCustomTheme(String themeIdName) {
        mCustomTheme = themeIdName;
    }


    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void showConversation() {
        if (!ismoduleInitialized) {

            mLogUtil.logToTerminal(
                    mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("[caltanix error]: helpshift module isn`t inited")
                            .build()
            );
            return;
        }
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            if (!TextUtils.isEmpty(mCustomTheme)) {
                // The reserved name HELPSHFIT_RESET_THEME_DEFAULT resets to theme 0; a style name
                // that can't be resolved is logged and the screen still opens with the current
                // theme.
                if (mCustomTheme.equals(HELPSHFIT_RESET_THEME_DEFAULT)) {
                    Core.setTheme(0);
                } else {
                    try {
                        Core.setTheme(ResourceUtils.getStyleId(activity, mCustomTheme));
                    } catch (Exception e) {
                        mLogUtil.logToTerminal(
                                mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                        .logs(String.format("[caltanix error]: helpshift set custom theme fail : get bad resource(%s)", mCustomTheme))
                                        .build()
                        );
                        e.printStackTrace();
                    }
                }
            }

            HashMap<String, Object> metadataMap = getHelpshiftMetadata();
            ApiConfig apiConfig = new ApiConfig.Builder()
                    .setRequireEmail(true)
                    .setShowSearchOnNewConversation(true)
                    .setShowConversationResolutionQuestion(false)
                    .setCustomMetadata(new Metadata(metadataMap, getTagsData()))
                    .build();

            String language = getGameLang();
            Support.setSDKLanguage(language);
            Support.showConversation(activity, apiConfig);
        } catch (Exception err) {
            err.printStackTrace();
        } catch (Error err) {
            err.fillInStackTrace();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void showFAQs() {
        if (!ismoduleInitialized) {

            mLogUtil.logToTerminal(
                    mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("[ caltanix rror]: helpshift module isn`t inited")
                            .build()
            );
            return;
        }

        try {
            Activity activity = ContextUtils.getCurrentActivity();
            if (!TextUtils.isEmpty(mCustomTheme)) {
                if (mCustomTheme.equals(HELPSHFIT_RESET_THEME_DEFAULT)) {
                    Core.setTheme(0);
                } else {
                    try {
                        Core.setTheme(ResourceUtils.getStyleId(activity, mCustomTheme));
                    } catch (Exception e) {
                        mLogUtil.logToTerminal(
                                mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                        .logs(String.format("[caltanix error]: helpshift set custom theme fail : get bad resource(%s)", mCustomTheme))
                                        .build()
                        );
                        e.printStackTrace();
                    }
                }
            }


            Integer enableContactUs = 0;
            // 0 always shows contact-us, 1 never shows it, 2 shows it after viewing FAQs, and 3
            // shows it after an answer is marked unhelpful; any other value leaves enableContactUs
            // at 0.
            switch (mContactUsType) {
                case 0: // 默认为总显示
                    enableContactUs = Support.EnableContactUs.ALWAYS;
                    break;
                case 1:
                    enableContactUs = Support.EnableContactUs.NEVER;
                    break;
                case 2:
                    enableContactUs = Support.EnableContactUs.AFTER_VIEWING_FAQS;
                    break;
                case 3:
                    enableContactUs = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL;
                    break;
            }

            HashMap<String, Object> metadataMap = getHelpshiftMetadata();
            ApiConfig.Builder apiBuilder = new ApiConfig.Builder()
                    .setRequireEmail(true)
                    .setEnableContactUs(enableContactUs)
                    .setCustomMetadata(new Metadata(metadataMap, getTagsData()));

            ApiConfig apiConfig = apiBuilder.build();

            //helpshift多语言支持，使用一个hashmap，在传新的语言参数过去的时候，修改hashmap中的config.getExtras()参数

            Map<String, Object> configHashMap = apiConfig.toMap();

            //获取原有语言本地化
            Resources resources = activity.getResources();

            // The current locale is saved before the resources are switched to the game language,
            // so resetLocale can put it back after the FAQ screen is opened.
            mCurLocale = resources.getConfiguration().locale;

            //获得设置对象
            String gameLang = getGameLang();
            mLogUtil.logToTerminal(
                    mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("gameLang " + gameLang)
                            .build()
            );

            //获取相应的资源对象
            Resources localizedResources = getResourcesByLocale(resources, gameLang);

            //将原来原有的配置文件并读出里面数据用map保存入转换好后的语言环境
            String[] faqsNames = localizedResources.getStringArray(ResourceUtils.getArrayId(activity, "helpshift_categories"));
            String[] tags = localizedResources.getStringArray(ResourceUtils.getArrayId(activity, "helpshift_tags"));

            List<Flow> configFlowsList = new ArrayList<>();

            //安全判断
            if (faqsNames.length != tags.length) {
                mLogUtil.logToTerminal(
                        mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                .logs("helpshift_categories LEN != helpshift_tags LEN")
                                .build()
                );
            }

            // Categories and tags are paired by index up to the shorter array, so with 3
            // categories and 2 tags only 2 contact-us flows are built and the extra entry is
            // ignored.
            int min = Math.min(tags.length, faqsNames.length);

            for (int i = 0; i < min; i++) {
                HashMap<String, Object> map = new HashMap<>(metadataMap);

                // Per-flow tags are the common tags plus that category's own tag, e.g. ["Paid
                // User", "vip3"] becomes ["Paid User", "vip3", "billing"].
                String[] tagArray = getTagsData();
                tagArray = Arrays.copyOf(tagArray, tagArray.length + 1);
                tagArray[tagArray.length - 1] = tags[i];

                map.put("hs-tags", tagArray);

                // Each flow gets its own copy of the config map, and of the metadata map at 400,
                // so setting "hs-custom-metadata" or "hs-tags" for one category never leaks into
                // another flow or into the shared metadataMap.
                HashMap<String, Object> metaData = new HashMap<>(configHashMap);
                metaData.put("hs-custom-metadata", map);

                configFlowsList.add(new ConversationFlow(faqsNames[i], metaData));
            }

            apiBuilder.setExtras(configHashMap);
            apiBuilder.setCustomContactUsFlows(configFlowsList);
            apiConfig = apiBuilder.build();

            // The SDK language is the raw game code, or only the device language such as "en" when
            // no game code is set.
            String language = CGSdk.getGameLanguageCode();
            if (language == null) {
                language = Locale.getDefault().getLanguage();
            }
            Support.setSDKLanguage(language);
            Support.showFAQs(activity, apiConfig);
            resetLocale(resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void registerDeviceToken(Bundle notificationData) {
        // The push token is read from the "reg_id" entry of the bundle.
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(), notificationData.getString("reg_id"));
    }

    public void handlePush(final Context context, final Bundle notificationData) {
        Core.handlePush(context, notificationData);
    }

    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void RequestUnreadMessageCount(boolean isServer) {
        Support.getNotificationCount(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(LOG_TAG, "getNotificationCount" + msg);
                Bundle bundle = (Bundle) msg.obj;
                Integer count = bundle.getInt("value");
                Boolean cache = bundle.getBoolean("cache");
                // Only a fresh server count is forwarded; cached results from this handler are
                // dropped.
                if (!cache && mDelegate != null) {
                    Log.d(LOG_TAG, "server" + count);
                    mDelegate.unreadServerCount(count);
                }
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("Notification Count", "error：" + msg.toString());

                // The second handler receives the failure case and reports the locally cached
                // count instead.
                if (mDelegate != null) {
                    Log.d(LOG_TAG, "local" + Support.getNotificationCount());
                    mDelegate.unreadCacheCount(Support.getNotificationCount());
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getGameLang() {
        // Side effect: a zh-CN or zh-TW tag also sets the CGSdk game language. The return value is
        // the raw game code, or only the device language, e.g. "fr" rather than "fr-FR".
        String languageTag = CGSdk.getGameLanguageCode();
        try {
            String tag = languageTag;
            if (tag == null) {
                tag = Locale.getDefault().toLanguageTag();
            }
            if (tag.equals("zh-CN")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.SimplifiedChinese);
            } else if (tag.equals("zh-TW")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.TraditionalChinese);
            }
        } catch (NoSuchMethodError ignored) {
        }
        return languageTag == null ? Locale.getDefault().getLanguage() : languageTag;
    }

    Resources getResourcesByLocale(Resources resources, String language) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (language.equals("zh_CN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh_TW")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            config.locale = new Locale(language);
        }



        // This applies the changed locale to the caller's Resources and returns that same object,
        // so the activity keeps the game locale until resetLocale runs.
        resources.updateConfiguration(config, dm);
        return resources;
    }

    void resetLocale(Resources res) {
        // Works on a copy of the configuration and restores the locale saved in showFAQs; when
        // showFAQs fails before reaching it, the switched locale stays in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = mCurLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * unreadServerCount gets a fresh server count and unreadCacheCount gets the local count after
     * a failed request; either may run on the handler's thread.
     */
    public interface Delegate {
        public void unreadServerCount(int count);

        public void unreadCacheCount(int count);
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public void onUserInfoUpdate(final UserInfo userInfo) {
        // Re-login uses the game user id, and happens only when "is_send_game_uid" was true at
        // initialize; initialize itself logs in with the SDK uid.
        if (userInfo != null && isSendGameUid) {
            Core.login(new HelpshiftUser.Builder(userInfo.getGameUserId(), userInfo.getEmail())
                    .setName(userInfo.getGameUserName()).build());
        }
    }
}
