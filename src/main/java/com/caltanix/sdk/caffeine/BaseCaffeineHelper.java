/*
 * Base class for push helpers: it keeps the helper's config, init flag and push token, and talks
 * to the caffeine server through two calls, "/register" for a token and "/event" for push events.
 * Both calls build the same shared params (game id, device id, channel, timestamp in seconds),
 * sign them, and queue a JSON request at the server URL held by the CGCaffeine singleton.
 * pendingToken blocks a second register request for the same token while one is in flight, and it
 * is cleared on success or error. pushToken is set only after the server answers status 1, so
 * events reported before that send an empty token.
 */
package com.caltanix.sdk.caffeine;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", BaseCaffeineHelper.class.getSimpleName());

    protected JSONObject helperConfig;
    protected boolean helperInitialized;
    protected String pushToken;
    private String pendingToken;

    public String getHelperName() {
        // Removes every "CG" and "Helper" substring, then lowercases, so "CGAdmHelper" gives "Adm"
        // and then "adm"; the substrings are removed anywhere in the name, not only at its ends.
        return this.getClass().getSimpleName().replaceAll("CG|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public void onUserLogin(String playerID) {}

    public void onStart() {}

    public void onResume(){}

    /**
     * Registers the push token with the caffeine server, then tells the game through onPushRegisterReady.
     */
    protected void registerPushToken(String channel, final String token) {
        // token must be non-null, since equals is called on it. A repeat is skipped only while a
        // request for that token is pending; once it completes, the same token is sent again.
        if (token.equals(pendingToken)) {
            return;
        }
        pendingToken = token;
        Map<String, String> params = caffeineParams(channel);
        params.put("push_token", token);
        Activity activity = ContextUtils.getCurrentActivity();
        // With no current activity the package name is sent as an empty string.
        params.put("package_name", activity == null ? "" : activity.getPackageName());
        sendToCaffeine("/register", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pendingToken = null;
                // optInt gives 0 when "status" is missing or not numeric, so only an explicit 1
                // counts as registered and stores the token.
                boolean registered = response.optInt("status") == 1;
                if (registered) {
                    pushToken = token;
                }
                onPushRegisterReady(registered, token, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing pendingToken here lets a later call retry the same token; pushToken
                // keeps its earlier value.
                pendingToken = null;
                onPushRegisterReady(false, token, String.valueOf(error));
            }
        });
    }

    /**
     * Reports a push event ("delivered", "open") of this device to the caffeine server.
     */
    protected void reportPushEvent(String channel, final String event) {
        Map<String, String> params = caffeineParams(channel);
        // Empty until a registration has succeeded.
        params.put("push_token", pushToken == null ? "" : pushToken);
        params.put("event", event);
        sendToCaffeine("/event", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("push event " + event + " reported: " + response).build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("push event " + event + " report failed: " + error).build());
            }
        });
    }

    private Map<String, String> caffeineParams(String channel) {
        String deviceId = DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        Map<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(ContextUtils.getGameId()));
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("channel", channel);
        // Unix seconds, so 1700000000123 ms becomes "1700000000".
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private void sendToCaffeine(String path, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Read on each request because CGCaffeine may swap in the backup URL after its ping check.
        String url = CGCaffeine.getInstance().getRegisterUrl();
        if (TextUtils.isEmpty(url)) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("caffeine server url not configured, " + path + " not sent").build());
            // The error listener runs synchronously before returning, so a register call still
            // clears pendingToken and notifies the game.
            errorListener.onErrorResponse(new VolleyError("caffeine server url not configured"));
            return;
        }
        CGJsonRequest request = new CGJsonRequest(url + path, params, listener, errorListener);
        // The signature covers the same params map that is sent, so params must not change after
        // this point.
        request.setAuth(ContextUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    private void onPushRegisterReady(boolean registered, String token, String detail) {
        // Success logs at debug level and failure at error level; the game listener is told only
        // if one is set.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(registered ? CGLog.LogLevel.d : CGLog.LogLevel.e).logs("push token registered: " + registered + ", " + detail).build());
        CGSdk.OnReceivePushNotificationListener listener = CGSdk.getNotificationListener();
        if (listener != null) {
            listener.onPushRegisterReady(registered, token);
        }
    }
}
