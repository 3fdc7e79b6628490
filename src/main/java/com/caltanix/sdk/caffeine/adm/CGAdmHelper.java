package com.caltanix.sdk.caffeine.adm;

import com.amazon.device.messaging.ADM;
import com.caltanix.sdk.caffeine.BaseCaffeineHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import org.json.JSONObject;

/**
 * Adapter "adm" of the caffeine module: registers the ADM registration id with the caffeine server and reports push events.
 */
public class CGAdmHelper extends BaseCaffeineHelper {

    static final String LOG_TAG = CGAdmHelper.class.getSimpleName();
    private static final String CHANNEL = "adm";

    /**
     * Whether the device's ADM library has the job-based handler, so the receiver can use AdmMessageJobHandler.
     */
    public static boolean ADMLatestAvailable = false;

    static {
        try {
            Class.forName("com.amazon.device.messaging.ADMMessageHandlerJobBase");
            ADMLatestAvailable = true;
        } catch (ClassNotFoundException e) {
            ADMLatestAvailable = false;
        }
    }

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    private static final CGAdmHelper instance = new CGAdmHelper();

    public static CGAdmHelper getInstance() {
        return instance;
    }

    private CGAdmHelper() {}

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        this.helperConfig = helperConfig;
        ADM adm = new ADM(ContextUtils.getCurrentActivity());
        String registrationId = adm.getRegistrationId();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("ADM registration id: " + registrationId).build());
        helperInitialized = true;
        if (registrationId == null) {
            adm.startRegister();
        } else {
            setToken(registrationId);
        }
    }

    /**
     * Keeps the ADM registration id as the push token and registers it with the caffeine server.
     */
    public void setToken(String registrationId) {
        registerPushToken(CHANNEL, registrationId);
    }

    public void caffeinePushEventReport(String event) {
        reportPushEvent(CHANNEL, event);
    }
}
