/*
 * Writes logcat messages behind on/off flags, and can forward messages as RUM trace events.
 * terminal prints according to LOG, IN_WHILE_LIST and the level, and then passes the message to
 * toServer whenever a NetLogType is given. LogToFile numbers each call, records each class/method
 * pair once in a shared JSON map that getLogMap exposes and clearLogSet resets, and forwards only
 * the first call for each pair to RUM.
 */
package com.caltanix.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil implements Proguard {
    private final static String LOG_TAG = "🍺[centuryGame]🍺";

    private static boolean LOG;

    /**
     * Created lazily by LogToFile and set back to null by clearLogSet, so getLogMap can return
     * null.
     */
    private static volatile JSONObject logJson;

    /**
     * Starts at 1 and counts every LogToFile call, including repeated pairs that are not recorded.
     */
    private static AtomicInteger logCount = new AtomicInteger(1);


    public enum LogType implements Proguard {
        v,
        d,
        w,
        e,
        m
    }

    public enum NetLogType implements Proguard {
        bi,
        rum,
        bizlog
    }

    public static void LogToFile(String params, String MethodName, String className) {
        // Example: the third call with class "A", method "b" and empty params produces
        // "step:3---类名：A ---方法名：b---参数：".
        String logMsg = String.format("step:%d---类名：%s ---方法名：%s---参数：%s", logCount.getAndIncrement(), className, MethodName, TextUtils.isEmpty(params) ? "" : params);
        LogUtil.terminal(LogType.d, null, LOG_TAG, "LogToFile:" + logMsg);
        if (logJson == null) {
            logJson = new JSONObject();
        }
        JSONObject logMethodMap = new JSONObject();
        try {
            logMethodMap.put("MethodName", MethodName);
            logMethodMap.put("class", className);
            if (!TextUtils.isEmpty(params)) logMethodMap.put("params", params);
            String key = String.format("%s-%s", className, MethodName);
            // A repeated "class-method" key returns here, so the first entry is kept and the
            // message is not forwarded to RUM. The debug line above has already been printed.
            if (logJson.has(key)) return;
            logJson.put(key, logMethodMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, "apiTestPrint", logMsg);
    }

    public static void clearLogSet() {
        if (logJson != null) {
            logJson = null;
        }

    }

    /**
     * Example: tag "Net" becomes LOG_TAG followed by "-Net".
     */
    private static String getTag(String tag) {
        final String format = LOG_TAG + "-%s";
        return String.format(format, tag);
    }


    private static void logDebug(final String tag, final String msg) {
        if (LOG) {
            Log.d(getTag(tag), msg);
        }
    }

    /**
     * msg must be non-null. Text that starts with "{" or "[" is re-parsed and indented by 4
     * spaces; text that does not parse, or has another prefix, is kept as it is. The result is
     * five spaces, a line separator, the tag, a line separator, and msg.
     */
    public static String getJsonFormate(String msg, String tag) {
        String lineSeparator = System.getProperty("line.separator");
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                msg = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                msg = jsonArray.toString(4);
            }
        } catch (JSONException e) {
        }
        return "     " + lineSeparator + tag + lineSeparator + msg;
    }

    public static JSONObject getLogMap() {
        return logJson;
    }

    public static void setLOG(boolean LOG) {
        // While the verification check is active, LOG is forced to true whatever value is passed.
        LogUtil.LOG = VerificationUtils.isSdkVerifyCheckStart() ? true : LOG;
    }

    private static boolean IN_WHILE_LIST = false;
    private static String TOSERVER_NAME = "server_log";

    public static void terminal(LogType logType, NetLogType netLogType, final String formTag, final String msg) {

        // Level e always prints. Levels d and m go through logDebug, which also requires LOG, so
        // turning on IN_WHILE_LIST alone prints only v, w and e.
        if (LOG || IN_WHILE_LIST || logType == LogType.e) {
            switch (logType) {
                case v:
                    Log.v(getTag(formTag), msg);
                    break;
                case d:
                case m:
                    logDebug(formTag, msg);
                    break;
                case w:
                    Log.w(getTag(formTag), msg);
                    break;
                case e:
                    Log.e(getTag(formTag), msg);
                    break;
            }
        }

        // Forwarding does not depend on the print flags above. Any non-null netLogType reaches
        // toServer even when nothing was printed.
        if (netLogType == null)
            return;
        toServer(netLogType, formTag, logType, String.format("formTag:%s,msg:%s", formTag, msg));
    }

    /**
     * Starts at 0 and is shared by every forwarded RUM event, so the step values show the order
     * across all callers.
     */
    private static AtomicInteger STEP = new AtomicInteger(0);

    private static void toServer(NetLogType netLogType, String formTag, LogType logType, String msg) {
        // Only rum sends anything. bi and bizlog are accepted but do nothing.
        switch (netLogType) {
            case bi:
                break;
            case rum:
                JsonObject traceData = new JsonObject();
                traceData.addProperty("log", msg);
                traceData.addProperty("config_etag", formTag);
                traceData.addProperty("log_level", logType.name());
                traceData.addProperty("step", STEP.getAndIncrement());
                // The event is named by TOSERVER_NAME. It carries the formatted message, the tag
                // as "config_etag", the level name and the step number.
                CGRum.getInstance().traceEvent(new RumTraceNormalEvent(TOSERVER_NAME, traceData));
                break;
            case bizlog:
                break;
        }
    }

    public static void setInWhileList(boolean flag) {
        IN_WHILE_LIST = flag;
    }


}
