package com.caltanix.sdk.support.robot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;

import org.json.JSONObject;

/**
 * Facebook Messenger bot of the game's page: opens the Messenger app on the page with a ref
 */
public class CGRobotHelper extends BaseSupportHelper {

    private static final String LOG_TAG = "CGRobotHelper";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String MESSENGER_URL = "https://m.me/";

    // bot states returned to the game
    private static final int BOT_STATE_UNAVAILABLE = 0;
    private static final int BOT_STATE_AVAILABLE = 1;

    private static final CGRobotHelper instance = new CGRobotHelper();
    private static CGLogUtil mLogUtil = new CGLogUtil("support", LOG_TAG);

    private String mPageId;
    private boolean ismoduleInitialized = false;

    private CGRobotHelper() {
    }

    public static CGRobotHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION)).build());

        mPageId = config.getString("page_id");
        ismoduleInitialized = true;
    }

    /**
     * @return BOT_STATE_AVAILABLE when Messenger is installed and the page is configured, else BOT_STATE_UNAVAILABLE
     */
    public int getMessengerBotState() {
        if (!ismoduleInitialized) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: robot module isn`t inited").build());
            return BOT_STATE_UNAVAILABLE;
        }

        return SystemUtil.isAppInstall(MESSENGER_PACKAGE) ? BOT_STATE_AVAILABLE : BOT_STATE_UNAVAILABLE;
    }

    public void openFbMessengerApp(String refer, int source) {
        if (getMessengerBotState() != BOT_STATE_AVAILABLE) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[caltanix error]: messenger bot is unavailable").build());
            return;
        }

        Uri.Builder uri = Uri.parse(MESSENGER_URL + mPageId).buildUpon();
        if (!TextUtils.isEmpty(refer)) {
            uri.appendQueryParameter("ref", refer);
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("open messenger bot %s, source:%d", uri, source)).build());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(MESSENGER_PACKAGE);
        Activity activity = ContextUtils.getCurrentActivity();
        activity.startActivity(intent);
    }
}
