/*
 * Collects real-user-monitoring events for the SDK and sends them to a log agent. initialize reads
 * the agent URL, app credentials and sampling settings from the config. It may ping the agent host
 * to choose between the main and backup URL, and only then creates the uploader and marks the
 * module initialized. onTraceData builds events and passes them to traceEvent, which filters them
 * through the shared RumSampler and enqueues them on the uploader. Lifecycle, network and
 * monitoring hooks build events and call their trace method. sendEventAction is a separate path
 * that posts a ready-made batch for the payment channel, signed with the payment tag and key.
 */
package com.caltanix.sdk.rum;

import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.events.RumBaseEvent;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGRum extends BaseModule implements Proguard {

    private static final String LOG_TAG = "CGRum";
    private static CGLogUtil mLogUtil = new CGLogUtil("rum", CGRum.class.getSimpleName());

    /**
     * One shared instance per process; sendEventAction reads its endpoint back through
     * getInstance.
     */
    private static final CGRum instance = new CGRum();
    public static CGRum getInstance() {
        return instance;
    }

    private String endpoint;
    private String appVersion;
    private String appId;
    private String appKey;
    private String appTag;
    private String paymentAppTag;
    private String paymentAppKey;
    /**
     * Set only when the config contains log_agent_url_backup; it replaces endpoint when the ping
     * check fails.
     */
    private String endPointBackUp = null;
    /**
     * Last network type seen; netWorkConnection reports it as source_state and then overwrites it,
     * so each switch event pairs the previous type with the new one.
     */
    private String oldNetWorkState = null;
    private RumEventUploader eventUploader;
    private List<String> logLevels;

    /**
     * Returns null when the array is absent and an empty list for an empty array; optString yields
     * the string form of each element.
     */
    private List<String> getJsonList(JSONArray array) {
        if (array != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String str = array.optString(i);
                if (str != null) {
                    list.add(str);
                }
            }
            return list;
        }
        return null;
    }

    @Override
    public synchronized void initialize(JSONObject config) throws Exception {
        try {
            final String rumAppId = config.getString("rum_app_id");
            final String rumAppTag = config.getString("rum_app_tag");
            final String rumAppKey = config.getString("rum_app_key");
            final String rumVersion = config.getString("rum_version");
            this.endpoint = config.getString("log_agent_url");
            this.appId = rumAppId;
            this.appVersion = rumVersion;
            this.appTag = rumAppTag;
            this.appKey = rumAppKey;
            if (config.has("log_agent_url_backup")) {
                endPointBackUp = config.getString("log_agent_url_backup");
            }
            if (config.has("cache_threshold")) {
                config.getInt("cache_threshold");
            }
            if (config.has("rum_payment_app_tag")) {
                this.paymentAppTag = config.getString("rum_payment_app_tag");
            }
            if(config.has("rum_payment_app_key")){
                this.paymentAppKey = config.getString("rum_payment_app_key");
            }

            JSONObject sampling = config.optJSONObject("sampling");

            // Called even when sampling is null, so the sampler still refreshes its persisted
            // decision using its current rate.
            RumSampler.getInstance().applyConfig(sampling);

            // When a runtime backup endpoint exists, the uploader is created only inside the ping
            // callback; until that callback fires, eventUploader is null and traceEvent drops
            // events.
            if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup())) {
                final String[] address = this.endpoint.split("/");
                if (address.length > 0) {
                    SystemUtil.ping(new SystemUtil.pingCallBack() {
                        @Override
                        public void connect(boolean sucess) {
                            if (!sucess) {
                                //ping失败，使用备用地址
                                endpoint = endPointBackUp;
                            }
                            // Tag and key come from the values captured from config; the endpoint
                            // is the field, possibly replaced just above.
                            eventUploader = new RumEventUploader(ContextUtils.getCurrentActivity(), rumAppTag, rumAppKey, endpoint);
                            moduleInitialized = true;
                        }
                    }, address[2]);
                }
            } else {
                eventUploader = new RumEventUploader(ContextUtils.getCurrentActivity(), rumAppTag, rumAppKey, this.endpoint);
                moduleInitialized = true;
            }
            logLevels = getJsonList(config.optJSONArray("log_levels"));

            // Seeds the baseline that the first network_switch event reports as its source_state.
            oldNetWorkState =  SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("RUM module initialize failed").build());
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject content, int whichDataChannel) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] thinking game onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d", whichDataChannel,whichDataChannel & 8)).build());

        // Continues only when the channel is exactly ALL_NOINCLUDE_ADJUST or has the RUM bit set;
        // any other value returns without tracing.
        if (whichDataChannel != CGDataChannelType.ALL_NOINCLUDE_ADJUST && (whichDataChannel & CGDataChannelType.RUM) == 0) {
            return;
        }
        if (content == null) {
            traceEvent(new RumTraceNormalEvent(eventName));
        }else{
            // The org.json object is reparsed through its string form into a Gson JsonObject, the
            // type the event constructor takes.
            traceEvent(new RumTraceNormalEvent(eventName,new JsonParser().parse(content.toString()).getAsJsonObject()));
        }

    }

    @Override
    public void onResume() {
        new RumTraceNormalEvent("app_foreground").trace();
    }

    @Override
    public void onPause() {
        new RumTraceNormalEvent("app_background").trace();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The uploader is absent if initialize failed or the ping has not answered yet.
        if (eventUploader != null) {
            eventUploader.shutdown();
        }
    }

    public void flush() {

    }

    public void appForeGround() {
        new RumTraceNormalEvent("app_foreground").trace();
    }

    public void appBackGround() {
        new RumTraceNormalEvent("app_background").trace();
    }

    public void appCrashEvent(JsonObject log) {
        new RumTraceNormalEvent("app_crash_event",log).trace();
    }

    /**
     * Records the request metrics along with the network type read at call time.
     */
    public void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize, int responseSize) {
        JsonObject monitoringEvent = new JsonObject();
        monitoringEvent.addProperty("service_name", serviceName);
        monitoringEvent.addProperty("http_url", httpUrl);
        monitoringEvent.addProperty("http_status", httpStatus);
        monitoringEvent.addProperty("http_latency", httpLatency);
        monitoringEvent.addProperty("request_size", requestSize);
        monitoringEvent.addProperty("response_size", responseSize);
        String currentState = SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
        monitoringEvent.addProperty("current_state", currentState);
        RumTraceNormalEvent normalEvent = new RumTraceNormalEvent("service_monitoring", monitoringEvent);
        normalEvent.trace();
    }


    /**
     * Adds request ids and timestamps to the shorter overload's fields. The log key is added only
     * when params is non-empty, and the JSON is passed to VerificationUtils.RequestUrlSendToPc
     * before tracing.
     */
    public void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize, int responseSize,
                                       String target_user_id, String req_id, String gameServerId, long request_ts, long received_ts, String params) {
        JsonObject monitoringEvent = new JsonObject();
        monitoringEvent.addProperty("service_name", serviceName);
        monitoringEvent.addProperty("http_url", httpUrl);
        monitoringEvent.addProperty("http_status", httpStatus);
        monitoringEvent.addProperty("http_latency", httpLatency);
        monitoringEvent.addProperty("request_size", requestSize);
        monitoringEvent.addProperty("response_size", responseSize);
        String currentState = SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
        monitoringEvent.addProperty("current_state", currentState);

        monitoringEvent.addProperty("target_user_id", target_user_id);
        monitoringEvent.addProperty("req_id", req_id);
        monitoringEvent.addProperty("gameserver_id", gameServerId);
        monitoringEvent.addProperty("request_ts", request_ts);
        monitoringEvent.addProperty("received_ts", received_ts);
        if (!TextUtils.isEmpty(params)) {
            monitoringEvent.addProperty("log", params);
        }

        VerificationUtils.RequestUrlSendToPc(monitoringEvent.toString(), httpUrl, 1);
        RumTraceNormalEvent normalEvent = new RumTraceNormalEvent("service_monitoring", monitoringEvent);
        normalEvent.trace();
    }

    /**
     * Only Payment maps to credentials here. For Account or null, channelTag stays null and the
     * method returns without sending, as it also does when either payment value was missing from
     * the config.
     */
    public void sendEventAction(final String events, RumChannel channel) {
        String channelTag = null;
        String channelKey = null;
        if(RumChannel.Payment.equals(channel)){
            channelTag = paymentAppTag;
            channelKey = paymentAppKey;
        }

        if (TextUtils.isEmpty(channelTag) || TextUtils.isEmpty(channelKey)) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        String timestamp_str = String.valueOf(timestamp);
        // The signature and the URL share one timestamp string, so the server sees the same value
        // that was signed.
        String signature = ContextUtils.makeSignature(channelTag, timestamp_str, channelKey);
        // Null until initialize has read log_agent_url.
        String endpoint = getInstance().getEndpoint();

        if (endpoint == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM events flushed, endpoint==null").build());
            return;
        }

        // Doubled newlines are collapsed before counting, so "a\n\nb" becomes "a\nb" and gives
        // num=2. An empty string gives 0, since TextUtils.split returns an empty array for empty
        // text.
        final int size_of_events = TextUtils.split(events.replaceAll("\n\n","\n"), "\n").length;

        String request_url = new StringBuilder(endpoint)
                .append("?tag=").append(channelTag)
                .append("&timestamp=").append(timestamp_str)
                .append("&num=").append(size_of_events)
                .append("&signature=").append(signature)
                .toString();
        // The body uses the same collapsed text as the count, so num matches the lines actually
        // sent.
        CGStringRequest request = new CGStringRequest(request_url, events.replaceAll("\n\n","\n"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM element flushed success: " + events).build());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.fillInStackTrace();
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM element flushed, request error: " + error.toString()).build());
                    }
                });
        // When offline, the request is built but never queued, so this batch is not sent.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(request);
        }
    }

    public void traceEvent(RumBaseEvent event) {
        // server_log events bypass the sampler; every other event must pass
        // RumSampler.shouldTrace.
        boolean shouldTrace = event.eventName.equals("server_log") || RumSampler.getInstance().shouldTrace(event);
        if (eventUploader != null && shouldTrace) {
            eventUploader.enqueue(event.toString());
            // The event is enqueued even when offline; the flush is triggered only while
            // connected.
            if (SystemUtil.isNetworkConnected()) {
                eventUploader.flush();
            }
        }
    }

    @Override
    public void netWorkConnection(boolean isConnected) {
        // Disconnect notifications do nothing, so on reconnect the source_state is the type from
        // the last connect or from initialize.
        if (isConnected && CGSdk.isSdkInstalled()) {
            String newNetWorkState =  SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Network changed: " + oldNetWorkState + "-->" + newNetWorkState).build());

            JsonObject properties = new JsonObject();
            properties.addProperty("source_state", oldNetWorkState);
            properties.addProperty("current_state", newNetWorkState);
            oldNetWorkState = newNetWorkState;
            RumTraceNormalEvent event = new RumTraceNormalEvent("network_switch", properties);
            event.trace();
        }
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getAppTag() {
        return appTag;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPaymentAppTag() {
        return paymentAppTag;
    }

    public String getPaymentAppKey() {
        return paymentAppKey;
    }
}
