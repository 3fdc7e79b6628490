package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

public class CGLogUtil implements Proguard {
    private static final String TOSERVER_NAME = "server_log";
    private static final AtomicInteger STEP = new AtomicInteger(0);

    private final String module;
    private final String tag;

    public CGLogUtil(String module, String tag) {
        this.module = module;
        this.tag = tag;
    }

    public void setLog(boolean log) {
        LogUtil.setLOG(log);
    }

    public void setInWhileList(boolean inWhileList) {
        LogUtil.setInWhileList(inWhileList);
    }

    public LogParams.TerminalBuilder setTerminalBuilder() {
        return new LogParams.TerminalBuilder();
    }

    public LogParams.Builder setBuilder() {
        return new LogParams.Builder();
    }

    public void logToTerminal(LogParams params) {
        if (params == null) {
            return;
        }
        String msg = params.methodName == null ? String.valueOf(params.logs) : params.methodName + ": " + params.logs;
        LogUtil.terminal(LogUtil.LogType.valueOf(params.logLevel.name()), null, module + "-" + tag, msg);

        if (params.logType == CGLog.LogType.rum) {
            toRum(params);
        }
    }

    private void toRum(LogParams params) {
        try {
            JsonObject traceData = new JsonObject();
            addIfSet(traceData, "log", params.logs);
            addIfSet(traceData, "config_etag", params.eTag);
            traceData.addProperty("log_level", params.logLevel.name());
            traceData.addProperty("step", STEP.getAndIncrement());
            addIfSet(traceData, "module", module);
            addIfSet(traceData, "class_name", params.className != null ? params.className : tag);
            addIfSet(traceData, "method_name", params.methodName);
            addIfSet(traceData, "current_state", params.currentState);
            addIfSet(traceData, "event_params", params.eventParams);
            if (params.errorCode != null) {
                traceData.addProperty("error_code", params.errorCode);
            }
            CGRum.getInstance().traceEvent(new RumTraceNormalEvent(TOSERVER_NAME, traceData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addIfSet(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }
}
