/*
 * Collects analytics events for the SDK and hands them to a BiEventDispatcher, which is built only
 * after initialize has read the configuration and, when a backup URL is given, pinged the main
 * host. Lifecycle and user callbacks become session, game-info, payment and new-user events, while
 * traceEvent and onTraceData route named events into core or custom tags. In offline mode,
 * netWorkConnection and onUserLogin first purge stored records older than their per-tag timeouts.
 * They then read the remaining rows on a background thread, fill in user fields, queue them in
 * packages of twenty and delete the queued rows. One static instance and one static session flag
 * are shared by all callers.
 */
package com.caltanix.sdk.bi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.bi.events.BiCustomEvent;
import com.caltanix.sdk.bi.events.BiEvent;
import com.caltanix.sdk.bi.events.BiGameInfoEvent;
import com.caltanix.sdk.bi.events.BiKpiNewUserEvent;
import com.caltanix.sdk.bi.events.BiKpiPaymentEvent;
import com.caltanix.sdk.bi.events.BiKpiSessionEndEvent;
import com.caltanix.sdk.bi.events.BiKpiSessionStartEvent;
import com.caltanix.sdk.bi.events.BiPaymentFailCustomEvent;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module singleton; the dispatcher field stays null until initialization finishes, so every method
 * that queues events checks it first and silently does nothing before then.
 */
public class CGBi extends BaseModule implements Proguard{

    private static final String LOG_TAG = CGBi.class.getSimpleName();
    /**
     * Created eagerly in the static block below, so getInstance never returns null.
     */
    private static final CGBi instance;
    private static CGLogUtil mLogUtil;

    /**
     * Set only inside initialize, possibly later on the ping callback; null means events are
     * dropped rather than queued.
     */
    private BiEventDispatcher eventQueue;
    /**
     * Static, so the session state is shared process-wide; it gates the session events sent from
     * onStart, onStop and onDestroy.
     */
    private static boolean isSessionStarted=false;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; multiplying an int day count by this long keeps the
     * product in long arithmetic.
     */
    private static final long ONE_DAY_MINSECONDS = 24 * 60 * 60 * 1000;

    /**
     * Batch size for offline upload: records are joined into one package of up to this many lines
     * before being enqueued.
     */
    private static final int OFFLINE_PACKAGE_COUNT = 20;//值一次性发的记录数

    /**
     * Filled from the "debug" configuration key; protected and static so other classes in the
     * package can read it.
     */
    protected static boolean isTraceBiToRum = false;

    /**
     * Parsed with Long.parseLong on every purge; 2,419,200,000 ms is 28 × 86,400,000, the lower
     * bound applied to the core-event retention period.
     */
    private String CORE_DEFAULT_TIME_STEMP = "2419200000";//最小发送28天内的


    /*offlineTimeOut：代表自定义事件的offline缓存时长,用户如果配置小于等于0的offlineTimeOut，则会默认使用 3 天
    * */
    private int offlineTimeOut = 14;//代表自定义事件数据丢弃的时间 ，以天为单位，默认14天

    /**
     * Overridable by "offline_kpi_timeout", but the purge code raises any value under 28 days to
     * the 28-day floor, so setting it lower has no effect.
     */
    private int offlineKpiTimeOut = 28;//代表核心事件数据丢弃的时间，以天为单位，默认28天，最少28天

    /**
     * Primary upload URL from "log_agent_url"; replaced by the backup URL when the ping in
     * initialize fails.
     */
    String endpoint;

    /**
     * Beans collected for deletion by checkAndTraceOffLine; created lazily as a
     * CopyOnWriteArrayList because both upload threads may use it.
     */
    private List<BiBean> DBRemove = null;//移除的dbBean


    /**
     * Local storage key under which a fetched advertising ID is kept, so getGooglePlayAdId can
     * fall back to it when the live fetch has not finished.
     */
    public static final String KEY_GOOGLE_PLAY_AD_ID = "CG_BI_GOOGLE_PLAY_AD_ID";
    private String googlePlayAdId;
    private String installSource;

    /**
     * Returns the instance built in the static block; no lazy creation or locking is needed.
     */
    public static CGBi getInstance() {
        return instance;
    }

    static {
        String TAG = CGBi.class.getSimpleName();
        // The instance is constructed before the logger is assigned on the next line, so nothing
        // in construction may log through mLogUtil.
        instance = new CGBi();

        mLogUtil = new CGLogUtil("bi", TAG);
    }

    /**
     * Reads the four required keys first; a missing one throws, is caught below, and leaves the
     * dispatcher unset and the module uninitialized. "offline_custom_timeout" is read after
     * "offline_timeout", so it wins when both are present. Without a backup URL the dispatcher is
     * built at once. With one, the dispatcher is built only inside the ping callback, and until
     * then traceEvent reports the module as not initialized.
     */
    @Override
    public void initialize(JSONObject params) throws Exception {
        try {
            final String appTag = params.getString("bi_app_tag");
            final String appKey = params.getString("bi_app_key");
            final String dataVersion = params.getString("data_version");
            endpoint = params.getString("log_agent_url");

            if(params.has("offline_timeout")){//用户可自行改offline 模式数据缓存清理时间
                offlineTimeOut=params.getInt("offline_timeout");
            }

            if(params.has("debug")){
                isTraceBiToRum = params.getBoolean("debug");
            }

            if(params.has("offline_custom_timeout")){
                offlineTimeOut=params.getInt("offline_custom_timeout");
            }

            if(params.has("offline_kpi_timeout")){
                offlineKpiTimeOut=params.getInt("offline_kpi_timeout");
            }

            String endpointBackupUrl = null;
            if (params.has("log_agent_url_backup")) {
                endpointBackupUrl = params.getString("log_agent_url_backup");
            }

            // Default of 1 is passed to the dispatcher when "cache_threshold" is absent.
            int cacheThreshold = 1;
            if (params.has("cache_threshold")) {
                cacheThreshold = params.getInt("cache_threshold");
            }

            // Starts the advertising ID fetch on its own thread, so it runs alongside the rest of
            // initialization and the result arrives later.
            initializeGooglePlayAdId();

            if (!TextUtils.isEmpty(endpointBackupUrl)) {
                String[] address = endpoint.split("/");
                if (address.length > 0) {
                    final String domain = address[2];
                    // Copied into finals so the anonymous callback can capture them.
                    final int threshold = cacheThreshold;
                    final String backupEndpoint = endpointBackupUrl;
                    SystemUtil.ping(new SystemUtil.pingCallBack() {
                        @Override
                        public void connect(boolean isSuccess) {
                            if (!isSuccess) {
                                // The fallback is written to the shared field before the
                                // dispatcher is built, so getters and later code see the URL
                                // actually in use.
                                endpoint = backupEndpoint;
                            }
                            eventQueue = new BiEventDispatcher(appTag, appKey, dataVersion, endpoint, threshold);
                            moduleInitialized = true;
                        }
                    }, domain);
                }
            } else {
                eventQueue = new BiEventDispatcher(appTag, appKey, dataVersion, endpoint, cacheThreshold);
                moduleInitialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("BI Module initialize failed").build());
        }
    }

    /**
     * Two jobs: in offline mode it purges expired rows for both tags, then, if the network is up
     * and a created_ts record exists, it uploads the remaining rows on a new thread. The purge
     * runs on the calling thread, the upload does not.
     */
    @Override
    public void netWorkConnection(boolean isConnected) {
        super.netWorkConnection(isConnected);

        //清除过期的离线数据
        if (ContextUtils.isOffLineMode()) {
            // Non-positive custom timeouts become 3 days; with the default of 14 the cutoff is 14
            // × 86,400,000 = 1,209,600,000 ms.
            if(offlineTimeOut<=0){
                offlineTimeOut = 3;
            }
            long offlineTimeoutTimeStemp = offlineTimeOut * ONE_DAY_MINSECONDS;
            boolean customCleared = CGDBInstance.getInstance().removeTimeOutBeans(offlineTimeoutTimeStemp, EventTag.Custom);

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(customCleared ? "custom offlineTimeout clear success" : "custom offlineTimeout not clear date or clear fail ").build());

            long offlineKpiTimeoutTimeStemp = offlineKpiTimeOut * ONE_DAY_MINSECONDS;//客户指定的时间
            // Enforces the 28-day floor: a value of 10 days gives 864,000,000 ms, which is below
            // 2,419,200,000, so 28 days is used. The negative check also replaces a negative
            // configured day count.
            if(offlineKpiTimeoutTimeStemp<0 || offlineKpiTimeoutTimeStemp<Long.parseLong(CORE_DEFAULT_TIME_STEMP)){
                offlineKpiTimeoutTimeStemp = Long.parseLong(CORE_DEFAULT_TIME_STEMP);
            }

            boolean coreCleared = CGDBInstance.getInstance().removeTimeOutBeans(offlineKpiTimeoutTimeStemp, EventTag.Core);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(coreCleared ? "core offlineTimeout clear success" : "core offlineTimeout not clear date or clear fail ").build());
        }

        // Read on every call; an empty value means no stored user record, which blocks the upload
        // branch below.
        String createdTsStr = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "created_ts", "");
        //网络可用时上传离线数据
        if (ContextUtils.isOffLineMode() && SystemUtil.isNetWorkAvailable && !TextUtils.isEmpty(createdTsStr)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Lazy creation inside the worker thread; the list is shared with
                    // onUserLogin's worker.
                    if(DBRemove==null){
                        DBRemove = new CopyOnWriteArrayList<>();
                    }

                    try {
                        // Core rows are processed before custom rows, so KPI data is queued first.
                        List<BiBean> allCoreBeans = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core);
                        if (allCoreBeans != null && allCoreBeans.size() > 0) {
                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("get db data: size:" + allCoreBeans.size() + "   eventType:core").build());
                            checkAndTraceOffLine(allCoreBeans, EventTag.Core);
                            // Clears only the in-memory list; the rows themselves are removed
                            // later through DBRemove.
                            allCoreBeans.clear();
                        }

                        List<BiBean> allCustomBeans = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom);
                        if (allCustomBeans != null && allCustomBeans.size() > 0) {
                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("get db data: size:" + allCustomBeans.size() + "   eventType:custom").build());
                            checkAndTraceOffLine(allCustomBeans, EventTag.Custom);
                            allCustomBeans.clear();
                        }
                    } finally {

                        //防止出异常了永远没有把需要移除的bean移除掉了
                        if(DBRemove != null && DBRemove.size()>0){
                            CGDBInstance.getInstance().deleteBiBeanByAllObject(DBRemove);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends session start and game info only when a session id exists and the static session flag
     * is set, so a foreground return after logout sends nothing.
     */
    @Override
    public void onStart() {
        Log.d(LOG_TAG, "CaltaNix Bi onStart");
        if(ContextUtils.getSessionId()!=null && isIsSessionStarted()){
            BiKpiSessionStartEvent biKpiSessionStartEvent = new BiKpiSessionStartEvent();
            biKpiSessionStartEvent.trace();

            BiGameInfoEvent biGameInfoEvent = new BiGameInfoEvent();
            biGameInfoEvent.trace();
        }
    }


    /**
     * Restores events the dispatcher persisted in onPause; skipped when initialization has not
     * finished.
     */
    @Override
    public void onResume() {

        if (eventQueue != null) {
            eventQueue.loadAllFromStorage();
        }
    }

    /**
     * Persists queued events so they survive the app being backgrounded or killed.
     */
    @Override
    public void onPause() {

        if (eventQueue != null) {
            eventQueue.saveAllToStorage();
        }
    }

    /**
     * Closes the session with a session-end and game-info event, then flushes so both are pushed
     * before the app goes to the background.
     */
    @Override
    public void onStop() {
        if(ContextUtils.getSessionId()!=null && isIsSessionStarted()) {
            BiKpiSessionEndEvent biKpiSessionEndEvent = new BiKpiSessionEndEvent();
            biKpiSessionEndEvent.trace();

            BiGameInfoEvent biGameInfoEvent = new BiGameInfoEvent();
            biGameInfoEvent.trace();
            flush();
        }
    }

    /**
     * Sends only the session-end event and does not flush, unlike onStop.
     */
    @Override
    public void onDestroy() {
        if (ContextUtils.getSessionId() != null && isIsSessionStarted()) {
            BiKpiSessionEndEvent biKpiSessionEndEvent = new BiKpiSessionEndEvent();
            biKpiSessionEndEvent.trace();
        }
    }

    /**
     * A null paymentFailBean selects the success path; any non-null value selects the failure
     * path. On success, the listed string keys are required and a missing one aborts tracing with
     * a log, while "orderId" defaults to "" and "is_test" to 0.
     */
    @Override
    public void onPayment(String productId, String transactionId, String throughCargo, JSONObject paymentBean, JSONObject paymentFailBean) {
        if (paymentFailBean == null) {
            try {
                BiKpiPaymentEvent event;
                String realAmount = paymentBean.getString("real_amount");
                String realCurrency = paymentBean.getString("real_currency");
                String virtualCurrency = paymentBean.getString("virtual_currency");
                String productType = paymentBean.getString("product_type");
                String title = paymentBean.getString("title");
                String orderId = "";
                if (paymentBean.has("orderId")) {
                    orderId = paymentBean.getString("orderId");
                }

                String type = paymentBean.getString("type");
                int isTest = 0;
                if (paymentBean.has("is_test")) {
                    isTest = paymentBean.getInt("is_test");
                }

                event = new BiKpiPaymentEvent(realAmount, realCurrency, productId, title, productType, transactionId,
                        type, virtualCurrency, "", "", orderId, isTest);

                event.trace();
            } catch (JSONException e) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Failed to trace payment event").build());
                e.printStackTrace();
            }
        } else {
            // Product type comes from the failure bean's "type"; if that key is missing the
            // JSONException is printed and null is passed on.
            String productType = null;
            if (paymentFailBean != null) {
                try {
                    productType = paymentFailBean.getString("type");
                    paymentFailBean.getString("error_original");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Most fields are empty strings; the full failure bean is serialized into the last
            // argument so its details reach the event.
            BiPaymentFailCustomEvent paymentFailEvent = new BiPaymentFailCustomEvent(
                    "",
                    "",
                    productId,
                    "",
                    "",
                    transactionId,
                    productType,
                    "", "",
                    "", paymentFailBean.toString());

            paymentFailEvent.trace();
        }
    }

    /**
     * Only acts in offline mode. It repeats the purge from netWorkConnection, then uploads both
     * tags when the network is available. All of this runs on a new thread, so login is not
     * delayed by database work.
     */
    @Override
    public void onUserLogin(String userId) {

        //调用离线模式检测
        if (ContextUtils.isOffLineMode()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    //清除过期的离线数据
                    if(offlineTimeOut<=0){
                        offlineTimeOut = 3;
                    }
                    long offlineTimeoutTimeStemp = offlineTimeOut * ONE_DAY_MINSECONDS;
                    boolean customCleared = CGDBInstance.getInstance().removeTimeOutBeans(offlineTimeoutTimeStemp, EventTag.Custom);

                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs(customCleared ? "custom offlineTimeout clear success" : "custom offlineTimeout not clear date or clear fail ").build());

                    long offlineKpiTimeoutTimeStemp = offlineKpiTimeOut * ONE_DAY_MINSECONDS;//客户指定的时间
                    if(offlineKpiTimeoutTimeStemp<0 || offlineKpiTimeoutTimeStemp<Long.parseLong(CORE_DEFAULT_TIME_STEMP)){
                        offlineKpiTimeoutTimeStemp = Long.parseLong(CORE_DEFAULT_TIME_STEMP);
                    }

                    boolean coreCleared = CGDBInstance.getInstance().removeTimeOutBeans(offlineKpiTimeoutTimeStemp, EventTag.Core);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs(coreCleared ? "core offlineTimeout clear success" : "core offlineTimeout not clear date or clear fail ").build());


                    //网络连接情况下执行数据发送
                    if(SystemUtil.isNetWorkAvailable){
                        if(DBRemove==null){
                            DBRemove = new CopyOnWriteArrayList<>();
                        }

                        try {
                            //取出所有离线核心数据并上传
                            List<BiBean> allCoreBeans = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Core);
                            checkAndTraceOffLine(allCoreBeans, EventTag.Core);
                            allCoreBeans.clear();

                            //取出所有离线自定义数据并上传
                            List<BiBean> allCustomBeans = CGDBInstance.getInstance().getAllBiBeansByTag(EventTag.Custom);
                            checkAndTraceOffLine(allCustomBeans, EventTag.Custom);

                        } finally {

                            //防止出异常了永远没有把需要移除的bean移除掉了
                            if(DBRemove != null && DBRemove.size()>0){
                                CGDBInstance.getInstance().deleteBiBeanByAllObject(DBRemove);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Ends the session and clears the static flag, so later onStart, onStop and onDestroy calls
     * send no session events until the flag is set again.
     */
    @Override
    public void onUserLogout() {
        if(isIsSessionStarted()){

            BiKpiSessionEndEvent biKpiSessionEndEvent = new BiKpiSessionEndEvent();
            biKpiSessionEndEvent.trace();

            BiGameInfoEvent biGameInfoEvent = new BiGameInfoEvent();
            biGameInfoEvent.trace();

            setIsSessionStarted(false);
        }
    }

    /**
     * The passed user id is not used; the event builds its own fields.
     */
    @Override
    public void onNewUser(String newUserId) {

        BiKpiNewUserEvent biKpiNewUserEvent = new BiKpiNewUserEvent();
        biKpiNewUserEvent.trace();
    }


    /**
     * The module can trace events before any user has logged in.
     */
    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * Accepts the event when the channel equals ALL_NOINCLUDE_ADJUST or has the BI bit set. A null
     * payload is replaced with an empty object so traceEvent can serialize it.
     */
    @Override
    public void onTraceData(String eventName, JSONObject eventJson , int whichDataChannel) {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] CGBi onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d", whichDataChannel, whichDataChannel & 4)).build());

        if (whichDataChannel == CGDataChannelType.ALL_NOINCLUDE_ADJUST || (whichDataChannel & CGDataChannelType.BI) != 0) {
            traceEvent(eventName, eventJson==null ? new JSONObject() : eventJson);
        }
    }

    /**
     * Pushes queued events immediately; a no-op before the dispatcher exists.
     */
    public void flush() {
        if(eventQueue != null){
            eventQueue.flush();
        }
    }

    /**
     * Entry point for prebuilt event objects; they are queued directly, without the initialization
     * message that the string overload gives.
     */
    public void traceEvent(BiEvent biEvent) {
        if(eventQueue != null){
            eventQueue.addEvent(biEvent);
        }
    }

    /**
     * Before initialization, the sandbox environment shows a toast on the UI thread and other
     * environments only log, and the event is dropped in both cases. Afterwards, "session_start",
     * "session_end" and "new_user" build KPI events and ignore the properties. "payment" keeps the
     * properties under the Core tag, and any other name goes under the Custom tag.
     */
    public void traceEvent(final String eventType, JSONObject properties) {
        if (!moduleInitialized) {

            if (RuntimeConstantsUtils.getEnvironment().equals("sandbox")) {

                ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getCurrentActivity(), "[CaltaNix error] bi module has not initialed", Toast.LENGTH_LONG).show();
                    }
                });

            } else {

                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("[CaltaNix error] bi module has not initialed").build());
            }

            return;
        }

        // Converts the org.json object to a Gson tree by reparsing its text, because the custom
        // event constructor takes a Gson JsonObject.
        JsonObject eventData = new JsonParser().parse(properties.toString()).getAsJsonObject();
        //take kpi event processing first.
        switch (eventType) {
            case "session_start": {
                BiKpiSessionStartEvent biKpiSessionStartEvent = new BiKpiSessionStartEvent();
                biKpiSessionStartEvent.trace();
            }
            return;
            case "session_end": {
                BiKpiSessionEndEvent biKpiSessionEndEvent = new BiKpiSessionEndEvent();
                biKpiSessionEndEvent.trace();
            }
            return;
            case "new_user": {
                BiKpiNewUserEvent biKpiNewUserEvent = new BiKpiNewUserEvent();
                biKpiNewUserEvent.trace();
            }
            return;
            case "payment": {
                BiCustomEvent biCustomEvent = new BiCustomEvent(eventType, EventTag.Core, eventData);
                biCustomEvent.trace();
                return;
            }
            default: {
                BiCustomEvent biCustomEvent = new BiCustomEvent(eventType, EventTag.Custom, eventData);
                biCustomEvent.trace();
                return;
            }
        }
    }

    /**
     * Queues the JSON text as one Custom record with a count of 1, with no event wrapping and no
     * initialization check beyond the null dispatcher.
     */
    public void traceRawEvent(JSONObject properties) {

        if (eventQueue != null) {

            eventQueue.enqueue(EventTag.Custom, properties.toString(), 1);
        }
    }


    /**
     * Delegates to a static on the dispatcher, so it can be called without the instance.
     */
    public static String getAppTag() {
        return BiEventDispatcher.getAppId();
    }

    /**
     * 将离线数据按每 OFFLINE_PACKAGE_COUNT 条打包上传，并记录需要从DB移除的bean
     */
    private void checkAndTraceOffLine(final List<BiBean> biBeans , EventTag eventType){

        // Each bean takes one of three paths. A bean with an fpid is sent as stored, and a bean is
        // also sent as stored when created_ts is empty. Otherwise user_id and install_ts are
        // filled in from the stored record. Each appended record also goes into DBRemove, and
        // position counts records in the current package.
        Activity activity = ContextUtils.getCurrentActivity();

        int position = 0;

        List<String> traceOfflineDatas = new ArrayList<>();

        if( biBeans!=null &&  biBeans.size() >0 ){

            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("get db data: size:" + biBeans.size() + "   eventType:" + eventType.name() ).build());


            //取出本地存储的 created_ts 信息
            String createdTsStr = LocalStorageUtils.retrieve(activity, "created_ts", "");
            long firstLaunchTs = LocalStorageUtils.getFirstLaunchTs(activity);

            for (BiBean biBean : biBeans) {
                JSONObject traceJson = null;
                JSONObject propertyJson = null;
                try {
                    // A bean whose stored JSON fails to parse is skipped by the catch below
                    // without being counted or deleted, so it stays in the database.
                    traceJson = new JSONObject(biBean.getBi_json());
                    if(!TextUtils.isEmpty(biBean.getFpid())){//已带 fpid 的数据直接上传

                        traceOfflineDatas.add(traceJson.toString());
                        DBRemove.add(biBean);
                        // position runs 0 to 19; when the twentieth record arrives, position is
                        // 19, so the package is sent and the counter restarts. With 45 beans, two
                        // packages of 20 are sent here and 5 are left for the tail send.
                        if( position == OFFLINE_PACKAGE_COUNT-1 ){
                            if(SystemUtil.isNetWorkAvailable) {
                                traceOffLineEvent(eventType, traceOfflineDatas);
                                //发射后重置值
                                position = 0;
                                traceOfflineDatas.clear();
                            }else{
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("get db data: network error" ).build());
                                // Removes only the current unsent package from DBRemove, so those
                                // rows stay in the database for a later attempt; beans from
                                // packages already queued remain listed and are deleted.
                                DBRemove.subList(DBRemove.size() - traceOfflineDatas.size(), DBRemove.size()).clear();
                                //网络不可用，放弃本次上传
                                return;
                            }
                        }else{
                            position++;
                        }

                        continue;
                    }

                    if(TextUtils.isEmpty(createdTsStr)){//createdTsStr 为空时不补全数据，直接上传

                        traceOfflineDatas.add(traceJson.toString());
                        DBRemove.add(biBean);

                        if( position == OFFLINE_PACKAGE_COUNT-1 ){
                            if(SystemUtil.isNetWorkAvailable) {
                                traceOffLineEvent(eventType, traceOfflineDatas);
                                //发射后重置值
                                position = 0;
                                traceOfflineDatas.clear();
                            }else{
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("get db data: network error" ).build());
                                DBRemove.subList(DBRemove.size() - traceOfflineDatas.size(), DBRemove.size()).clear();
                                //网络不可用，放弃本次上传
                                return;
                            }
                        }else{
                            position++;
                        }

                        continue;
                    }else{//用本地存储的数据补全 user_id 和 install_ts
                        // The stored record must hold "created_ts" and "fpid"; if either is
                        // missing, the JSONException skips this bean and it stays in storage.
                        JSONObject json = new JSONObject(createdTsStr);
                        // Takes the earlier of the two times: a first launch of 1000 and a
                        // created_ts of 900 give an install_ts of 900.
                        long userIdCreateTs = Math.min(firstLaunchTs, Long.parseLong(json.getString("created_ts")));
                        String fpid = json.getString("fpid");

                        traceJson.put("user_id",fpid);

                        // The record must already contain a "properties" object; otherwise this
                        // throws and the bean is skipped.
                        propertyJson = traceJson.getJSONObject("properties");
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("userIdCreateTs:" + userIdCreateTs).build());
                        propertyJson.put("install_ts",userIdCreateTs);
                        traceJson.put("properties",propertyJson);

                        traceOfflineDatas.add(traceJson.toString());
                        DBRemove.add(biBean);

                        if( position == OFFLINE_PACKAGE_COUNT-1 ){
                            if(SystemUtil.isNetWorkAvailable) {
                                traceOffLineEvent(eventType, traceOfflineDatas);
                                //发射后重置值
                                position = 0;
                                traceOfflineDatas.clear();
                            }else{
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("get db data: network error" ).build());
                                DBRemove.subList(DBRemove.size() - traceOfflineDatas.size(), DBRemove.size()).clear();
                                //网络不可用，放弃本次上传
                                return;
                            }
                        }else{
                            position++;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //上传收尾
            if( position!=0 && traceOfflineDatas.size()>0 ){
                traceOffLineEvent(eventType, traceOfflineDatas);
                //发射后重置值
                position = 0;
                traceOfflineDatas.clear();
            }
        }
    }


    /**
     *  将离线数据打包后加入发送队列
     * @param eventType
     * @param traceOfflineDatas
     */
    private void traceOffLineEvent(EventTag eventType, List<String> traceOfflineDatas) {
        if(eventQueue != null){

            // Joins records with newlines into one payload; the count passed to the dispatcher is
            // the number of records, not the payload length.
            String packageString = TextUtils.join("\n", traceOfflineDatas);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("packageString:" + packageString).build());
            eventQueue.enqueue(eventType, packageString, traceOfflineDatas.size());
        }
    }

    /**
     * If no ID is cached, a background fetch is started, but it rarely finishes before the next
     * check. In that case the value saved in local storage from an earlier run is returned, which
     * may be null.
     */
    public String getGooglePlayAdId() {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs( "CGBi getGooglePlayAdId" ).build());

        if (googlePlayAdId == null) {
            initializeGooglePlayAdId();
        }

        if (googlePlayAdId != null) {
            return googlePlayAdId;
        }

        Activity activity = ContextUtils.getCurrentActivity();
        String storedAdId = LocalStorageUtils.retrieve(activity, KEY_GOOGLE_PLAY_AD_ID, null);

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs( "get google play ad id from local = " + storedAdId ).build());

        return storedAdId;
    }

    private void initializeGooglePlayAdId() {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs( "CGBi initializeGooglePlayAdId" ).build());

        // Skips the fetch once an ID is known, but leaves it open for a retry when a previous
        // attempt failed or returned null.
        if (googlePlayAdId == null) {//若第一次不成功还能再走初始化一次
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Called through reflection so the module builds without the ads
                        // identifier library; if the class is absent, the exception is caught and
                        // logged. It runs off the calling thread because that client call blocks.
                        Object adInfo = ReflectionUtils.invokeStaticMethod(
                                "com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, ContextUtils.getCurrentActivity());
                        googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(adInfo, "getId", null);
                        if (googlePlayAdId != null) {
                            // Persists the ID so getGooglePlayAdId can return it while a later
                            // fetch is still running.
                            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), KEY_GOOGLE_PLAY_AD_ID, googlePlayAdId);
                        }
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs( "Google Play advertising ID: " + googlePlayAdId ).build());
                    } catch (Exception e) {
                        e.printStackTrace();

                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.e)
                                .logs( "Failed to retrieve Google Play advertising ID" ).build());
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Reads the process-wide flag and logs its value on every call, including the checks made in
     * lifecycle callbacks.
     */
    public static boolean isIsSessionStarted() {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs( "isIsSessionStarted:" + isSessionStarted ).build());

        return isSessionStarted;
    }

    /**
     * Static, so it changes the flag for all users of the module; onUserLogout is the only caller
     * here that sets it to false.
     */
    public static void setIsSessionStarted(boolean isSessionStarted) {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs( "setIsSessionStarted:" ).build());


        CGBi.isSessionStarted = isSessionStarted;
    }

    /**
     * Holds whatever a caller stored through the setter; nothing in this class sets it.
     */
    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }
}
