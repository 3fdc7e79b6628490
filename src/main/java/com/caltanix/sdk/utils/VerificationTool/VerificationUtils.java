package com.caltanix.sdk.utils.VerificationTool;

import android.app.Activity;
import android.util.Log;

import com.caltanix.sdk.CGSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VerificationUtils
 * SDK self-check mode. It is turned on when the game is launched with a data string starting with
 * "sdk_check_settings". While it is on, every reported call and its result is written as one
 * JSON line to logcat under the tag {@link #TAG}, which a PC reads with
 * {@code adb logcat -s CGSdkVerification}. While it is off, the report methods do nothing.
 */
public class VerificationUtils {

    public static final String TAG = "CGSdkVerification";

    private static volatile boolean checkStart = false;

    /**
     * Turns the self-check mode on.
     *
     * @param dataString the launch data string
     * @param activity   the launch activity
     */
    public static void staticCheckStart(String dataString, Activity activity) {
        checkStart = true;
        JSONObject line = new JSONObject();
        try {
            line.put("type", "start");
            line.put("data", dataString);
            if (activity != null) {
                line.put("package", activity.getPackageName());
            }
            line.put("sdk_version", CGSdk.getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, line.toString());
    }

    public static boolean isSdkVerifyCheckStart() {
        return checkStart;
    }

    /**
     * Reports an SDK call or its result.
     *
     * @param key the API method name, or e.g. "result" / "modules_list"
     * @param msg the call's parameters or the result message
     * @param ok  1 for a success, 0 otherwise
     */
    public static void FunctionSendToPc(String key, String msg, int ok) {
        send("function", key, msg, null, ok);
    }

    /**
     * Reports the result of a BI upload.
     *
     * @param key "result"
     * @param msg the upload outcome
     * @param ok  1 for a success, 0 otherwise
     */
    public static void BiSendToPc(String key, String msg, int ok) {
        send("bi", key, msg, null, ok);
    }

    /**
     * Reports an HTTP request the SDK made.
     *
     * @param json the monitoring data of the request (JSON text)
     * @param url  the requested URL
     * @param ok   1 for a success, 0 otherwise
     */
    public static void RequestUrlSendToPc(String json, String url, int ok) {
        send("request", "url", json, url, ok);
    }

    private static void send(String type, String key, String msg, String url, int ok) {
        if (!checkStart) {
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("type", type);
            line.put("key", key);
            if (url != null) {
                line.put("url", url);
            }
            line.put("msg", msg);
            line.put("ok", ok);
            line.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, line.toString());
    }
}
