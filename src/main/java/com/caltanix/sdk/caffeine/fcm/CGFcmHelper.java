package com.caltanix.sdk.caffeine.fcm;

import android.text.TextUtils;

import com.caltanix.sdk.caffeine.BaseCaffeineHelper;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * Adapter "fcm" of the caffeine module: registers the FCM token with the caffeine server and reports push events.
 */
public class CGFcmHelper extends BaseCaffeineHelper {

    private static final String LOG_TAG = CGFcmHelper.class.getSimpleName();
    private static final String CHANNEL = "fcm";

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    private static final CGFcmHelper instance = new CGFcmHelper();

    public static CGFcmHelper getInstance() {
        return instance;
    }

    private CGFcmHelper() {}

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        this.helperConfig = helperConfig;
        helperInitialized = true;
        registerToken();
    }

    /**
     * A token FCM issued (onNewToken) since the last registration is registered when the game comes to the front.
     */
    @Override
    public void onStart() {
        if (helperInitialized) {
            registerToken();
        }
    }

    public void caffeinePushEventReport(String event) {
        reportPushEvent(CHANNEL, event);
    }

    private void registerToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("FCM token: " + token).build());
        if (!TextUtils.isEmpty(token) && !token.equals(pushToken)) {
            registerPushToken(CHANNEL, token);
        }
    }
}
