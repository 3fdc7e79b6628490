package com.caltanix.sdk.payment.cdkey;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * CD-key exchange: the payment server checks a CD key and hands the game the goods it stands for.
 */
public class CGCdkeyHelper extends BasePaymentHelper {
    private static final String TAG = CGCdkeyHelper.class.getSimpleName();
    private static final String VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static CGLogUtil mLogUtil = new CGLogUtil("payment", TAG);

    private static final CGCdkeyHelper instance = new CGCdkeyHelper();

    private String appId;
    private String serverUrl;

    public static CGCdkeyHelper getInstance() {
        return instance;
    }

    public interface Delegate {

        void onCdkeySuccess(String cdkey, String validateSign);

        void onCdkeyError(CGError error);
    }

    /**
     * reads the CD-key config: payment_app_id, payment_server_url (payment_server_url_backup when unreachable)
     *
     * @param config cdkey config
     */
    @Override
    public synchronized void initialize(JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", TAG, VERSION)).build());

        appId = config.getString("payment_app_id");
        serverUrl = config.getString("payment_server_url");
        if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup()) && config.has("payment_server_url_backup")) {
            final String fallbackUrl = config.getString("payment_server_url_backup");
            SystemUtil.ping(new SystemUtil.pingCallBack() {
                @Override
                public void connect(boolean isConnect) {
                    if (!isConnect) {
                        serverUrl = fallbackUrl;
                    }
                }
            }, serverUrl.split("/")[2]);
        }
        helperInitialized = true;
    }

    @Override
    public boolean canMakePurchases() {
        return helperInitialized;
    }

    /**
     * exchanges a CD key with the payment server
     *
     * @param cdkey         the CD key
     * @param validateSign  the game's sign, handed back as the through cargo on success
     * @param extra         game server and role information
     * @param extraAppId    another app id the key may belong to
     * @param needCheckRole whether the server must check the role
     * @param delegate      receives the result
     */
    public void exchange(final String cdkey, final String validateSign, String extra, String extraAppId,
                         boolean needCheckRole, final Delegate delegate) {
        if (!helperInitialized) {
            delegate.onCdkeyError(CGError.InitCdKeyFailed);
            return;
        }
        if (TextUtils.isEmpty(cdkey)) {
            delegate.onCdkeyError(CGError.CdKeyIsEmptyFailed);
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("uid", ContextUtils.getCurrentUser().getUid());
        params.put("cdkey", cdkey);
        params.put("cg_request_id", DeviceUtils.createUuid());
        params.put("need_check_role", needCheckRole ? "1" : "0");
        params.put("service_name", "cdkey-exchange-request");
        if (!TextUtils.isEmpty(validateSign)) {
            params.put("validate_sign", validateSign);
        }
        if (!TextUtils.isEmpty(extra)) {
            params.put("extra", extra);
        }
        if (!TextUtils.isEmpty(extraAppId)) {
            params.put("extra_appid", extraAppId);
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("exchange sendRequest parameters = " + params.toString()).build());
        CGJsonRequest request = new CGJsonRequest(serverUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("status") == 1) {
                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.d)
                                    .methodName("exchange")
                                    .eTag("payment-server-to-sdk-callback-cdkey")
                                    .eventParams(params.toString())
                                    .currentState("success")
                                    .logs("cd-key exchanged:" + cdkey)
                                    .build());
                            delegate.onCdkeySuccess(cdkey, validateSign);
                        } else {
                            JSONObject error = response.optJSONObject("error");
                            CGError e = CGError.fromCode(error != null ? error.optInt("code") : 0);
                            if (e.getErrCode() < CGError.CdKeyGameSendProductsFailed.getErrCode()
                                    || e.getErrCode() > CGError.CdKeyExchangeUnKnownError.getErrCode()) {
                                e = CGError.CdKeyExchangeUnKnownError;
                            }
                            e.setExtra(response.toString());
                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.m)
                                    .methodName("exchange")
                                    .eTag("payment-server-to-sdk-callback-cdkey")
                                    .eventParams(params.toString())
                                    .currentState("fail")
                                    .errorCode(e.getErrCode())
                                    .logs(e.toJsonString())
                                    .build());
                            delegate.onCdkeyError(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CGError e = CGError.CdKeySDKServerError;
                e.setExtra(error.getMessage());
                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("exchange")
                        .eTag("payment-server-to-sdk-callback-cdkey")
                        .eventParams(params.toString())
                        .currentState("fail")
                        .errorCode(e.getErrCode())
                        .logs("Send request failed:" + error.getMessage())
                        .build());
                delegate.onCdkeyError(e);
            }
        });
        request.setAuth(ContextUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }
}
