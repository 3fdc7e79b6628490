/*
 * Builds, signs and sends account-server requests, then turns the JSON reply into a callback.
 * sendRequest and sendRequestWithEndpoint first let addCommonParams fill in device, language and
 * game fields. They then pick the server or client endpoint, sign the parameters and queue the
 * request with a 20-second timeout and one retry. A reply with status 1 reaches onSuccess with its
 * "data" object. Any other status, a transport failure or unparsable JSON reaches onError with a
 * CGError. The caller's map is changed in place.
 */
package com.caltanix.sdk.account;

import android.app.Activity;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Passport HTTP Request Helper
 */
public class PassportRequest {

    /**
     * Receives the outcome of a request: the reply's "data" object on success, otherwise a CGError
     * chosen by the listeners below.
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject responseData);
        void onError(CGError error);
    }

    private static final String TAG = "c";

    /**
     * add common params for all requests.
     * @param params POST data
     */
    private static void addCommonParams(Map<String, String> params) {
        // The current activity is the context used both for reading device ids and for the locally
        // stored guid.
        Activity currentActivity = ContextUtils.getCurrentActivity();

        // Language is added only when absent, so an "l" value supplied by the caller is kept.
        if (!params.containsKey("l")) {
            params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }
        String androidID = DeviceUtils.getAndroidId(currentActivity);
        String macAddress = DeviceUtils.getMacAddress(currentActivity);

        // Without an Android id, android_id, origin_guid and guid are all left out, and only
        // game_id is added below.
        if (androidID != null) {

            // The origin id is the Android id with the MAC appended when one is known, e.g. id
            // "abc" and MAC "m" give "abcm", which is then MD5-hashed for origin_guid.
            String origin_guid = androidID;
            if (macAddress != null) {
                origin_guid += macAddress;
            }

            params.put("android_id", androidID);

            if (origin_guid != null) {
                params.put("origin_guid", DeviceUtils.md5(origin_guid));
            }

            // Only express_signin requests carry guid, and the stored-guid helper receives the
            // unhashed origin id rather than its MD5.
            if ("express_signin".equals(params.get("method"))) {
                params.put("guid", LocalStorageUtils.retrieveOrCreateGuid(currentActivity, origin_guid));
            }
        }

        params.put("game_id", ContextUtils.getGameId());
    }

    /**
     * @see PassportRequest#sendRequestWithEndpoint(Map, boolean, com.caltanix.sdk.account.PassportRequest.ResponseCallback)
     * @param params POST data
     * @param callback callback
     */
    public static void sendRequest(Map<String, String> params, final ResponseCallback callback) {
        sendRequestWithEndpoint(params, false, callback);
    }

    /**
     * @param params POST data
     * @param useServerEndpoint whether to use the passport server endpoint instead of the client endpoint
     * @param callback callback
     */
    public static void sendRequestWithEndpoint(Map<String, String> params, boolean useServerEndpoint, final ResponseCallback callback) {
        // Common fields are added before the log line, so the logged parameters include them.
        addCommonParams(params);
        String url = useServerEndpoint ?
                RuntimeConstantsUtils.getPassportServerEndpoint() :
                RuntimeConstantsUtils.getPassportClientEndpoint();

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("Request URL: %s \n Request parameters: %s", url, params));

        // service_name copies method, or falls back to "passport-request" when no method is given;
        // it is added after logging, so it is sent and signed but not logged.
        params.put("service_name", params.containsKey("method") ? params.get("method") : "passport-request");
        CGJsonRequest request = new CGJsonRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    // Only status 1 counts as success; every other status reads the "error" code.
                    if (status == 1) {
                        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "json request callback response = " + response.toString());
                        callback.onSuccess(response.getJSONObject("data"));
                    } else {
                        int errorcode = response.getInt("error");
                        CGError error;
                        // Error code 9 is mapped straight to IpStateLocked instead of going
                        // through CGError.fromCode.
                        if(errorcode == 9){
                            error = CGError.IpStateLocked;
                        }else {
                            error = CGError.fromCode(errorcode);
                        }

                        callback.onError(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(CGError.FailedToParseAccountResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.onError(CGError.FailedToConnectToAccountServer);
            }
        });

        // The signature is computed from the final map, so it covers the common fields and
        // service_name added above.
        request.setAuth(ContextUtils.makeSignatureV3(params));
        // 20000 ms initial timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        NetworkUtils.add(request);
    }
}
