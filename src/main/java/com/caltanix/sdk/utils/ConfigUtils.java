/*
 * Loads the SDK's configuration set and keeps a server time that is corrected on a timer. The set
 * comes from local storage when the stored meta ID matches the one hashed from game ID,
 * environment, config version and game version. Otherwise a CDN lookup returns candidate config
 * hosts, the first reachable one is used, and a signed POST fetches the set, which is decrypted
 * for config versions 3.0 and 4.0 and then cached. Reachability of the primary config host is
 * tested by ping, blocking on the class monitor until the callback answers, and a failed ping
 * switches later requests to the backup endpoint. The last loaded set is held in a static field
 * that other code can read, and a handler re-runs the time calibration every five minutes.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.caltanix.sdk.utils.LogUtils.CGLog.LogLevel.d;
import static com.caltanix.sdk.utils.LogUtils.CGLog.LogType.rum;

public class ConfigUtils {

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();

    private static CGLogUtil mLogUtil = new CGLogUtil(
            "core", LOG_TAG);

    /**
     * Most recently loaded configuration set. It is replaced on each cache hit, decrypted embedded
     * config, remote success or cache fallback, and stays null until one of these succeeds.
     */
    private static JSONObject configSet;
    /**
     * Hash identifying the current game, environment and version combination. It is set by
     * loadConfig and written to storage by loadRemoteConfig next to the set it fetched, so
     * loadConfig must run before a remote load saves.
     */
    private static String configMetaID;

    /**
     * Storage keys for the cached set and the meta ID it was saved under; both are read together
     * to decide whether the cache still matches.
     */
    private static final String KEY_CONFIG = "config_set";
    private static final String KEY_CONFIG_META_ID = "config_meta_id";

    /**
     * Appended to the CDN-provided source before hashing to form the cg-seid request header.
     */
    private static final String SALT = "YOUR_SALT";

    /**
     * 5 * 60 * 1000 = 300000 ms, the delay between time calibrations.
     */
    private static final long CALIBRATE_INTERVAL = 5 * 60 * 1000;

    /**
     * Posts message 0 to re-run handleCalibrate; callers check hasMessages(0) first so only one
     * tick is ever pending.
     */
    private static TimerHandler mTimerHandler = new TimerHandler();

    /**
     * Joins the four values with hyphens and returns their MD5 via DeviceUtils. For example, game
     * g1, environment sandbox, version 4.0 and game version 1.2 hash the string
     * g1-sandbox-4.0-1.2. A change to any of them yields a new ID, which makes the cached set
     * stale.
     */
    private static String getConfigMetaID(String game_id, String environmental, String version,
                                          String game_version) {
        return DeviceUtils.md5(
                String.format("%s-%s-%s-%s",
                        game_id, environmental, version, game_version)
        );
    }

    /**
     * Returns the shared instance, not a copy, so changes made by a caller are seen by later
     * readers; it is null before any load.
     */
    public static JSONObject getConfigSet() {
        return configSet;
    }

    /**
     * Receives the outcome of a config load. With the one-argument loadConfig it may be called
     * more than once, first from the cache and then from the remote load.
     */
    public interface OnLoadConfigListener {
        void onSuccess(JSONObject configSetJsonObject);

        void onError(CGError error);
    }

    /**
     * Receives the host list parsed from the CDN response, or failure when neither the main nor
     * the backup CDN request yields one.
     */
    public interface ProConfigListener {
        void success(JSONArray hosts);

        void failure();
    }


    /**
     * Fetches server time by GET and uses it to set the app's open time and, through reflection,
     * to calibrate an analytics library's clock. It then arms the five-minute timer, whose handler
     * calls this method again, forming a repeating loop.
     */
    public static void handleCalibrate() {
        String url_calibrate = "https://devops-ts.example/ts";
        final CGJsonRequest calibrateRequest = new CGJsonRequest(Request.Method.GET,
                url_calibrate,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //校准
                        try {
                            // getLong throws if ts is missing, which skips both saving and
                            // calibration through the catch below.
                            long ts = response.getLong("ts");
                            // A non-positive ts falls back to the device clock, so an open time is
                            // saved whenever ts is present.
                            SystemUtil.saveApkOpenTime(ts > 0 ? ts : System.currentTimeMillis());
                            if (ts > 0) {
                                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                        .logLevel(d)
                                        .logs("current calibrate time: " + ts)
                                        .build());
                                // The analytics clock is set by class and method name through
                                // ReflectionUtils, with the long timestamp as the sole argument,
                                // rather than by a direct reference.
                                ReflectionUtils.invokeStaticMethod(
                                        "cn.thinkingdata.android.ThinkingAnalyticsSDK",
                                        "calibrateTime", new Class[]{long.class}, ts);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs; the next calibration is still scheduled by
                        // the code after the request is queued.
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(d)
                                .logs("time calibrate error!")
                                .build());
                    }
                }
        );

        // 2.5 s initial timeout with up to two retries, stretched by the default backoff
        // multiplier.
        calibrateRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.add(calibrateRequest);

        // hasMessages(0) keeps repeated calls, from the handler itself or from loadRemoteConfig,
        // from stacking more than one pending tick.
        if (mTimerHandler != null && !mTimerHandler.hasMessages(0)) {
            mTimerHandler.sendEmptyMessageDelayed(0, CALIBRATE_INTERVAL);
        }
    }

    /**
     * Synchronized on the class, the same monitor the ping and wait code uses. A matching cache is
     * delivered to the listener at once, but the CDN host lookup and remote load below still run
     * in every case. The listener can therefore get onSuccess twice, the second time with a fresh
     * set that also replaces the cache.
     */
    public static synchronized void loadConfig(final OnLoadConfigListener listener) {
        try {
            final Activity activity = ContextUtils.getCurrentActivity();
            String last_config_meta_id = LocalStorageUtils.retrieve(
                    activity, KEY_CONFIG_META_ID, null);
            String last_config_set_jsonstr = LocalStorageUtils.retrieve(
                    activity, KEY_CONFIG, null);

            // 如果有缓存，用缓存的配置进行SDK的初始化
            configMetaID = getConfigMetaID(
                    ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity())
            );

            // The cache is used only when both stored values exist and the stored meta ID equals
            // the freshly computed one; after a version change only the remote path delivers a
            // set.
            if (configMetaID != null
                    && last_config_meta_id != null
                    && last_config_set_jsonstr != null
                    && configMetaID.equals(last_config_meta_id)) {
                // A corrupt cached string throws JSONException, which is printed, and then the
                // remote lookup proceeds.
                configSet = new JSONObject(last_config_set_jsonstr);
                SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                listener.onSuccess(configSet);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(d)
                        .logs("load config from cache success")
                        .build());
            } else {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(d)
                        .logs("loadRemoteConfig")
                        .build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asks the CDN, production or not by the environment string, for candidate config hosts,
        // starting with the main CDN URL.
        requestProConfig(new ProConfigListener() {

            @Override
            public void failure() {
                remoteConfigtrybackup(listener);
            }

            @Override
            public void success(JSONArray hosts) {
                // An empty or missing host array goes straight to the backup path.
                if (null != hosts && hosts.length() > 0) {
                    final int len = hosts.length();
                    // answered counts ping callbacks and chosen marks that a host has won; all
                    // callbacks share both, and they may run concurrently.
                    final AtomicInteger answered = new AtomicInteger();
                    final AtomicBoolean chosen = new AtomicBoolean();
                    for (int i = 0; i < len; i++) {
                        try {
                            final String url = hosts.getString(i);
                            final String[] result = url.split("/");
                            SystemUtil.ping(new SystemUtil.pingCallBack() {
                                @Override
                                public void connect(boolean isConnect) {
                                    // the first host that answers is used; when none answers, the backup is tried
                                    if (isConnect && chosen.compareAndSet(false, true)) {
                                        // Only the first reachable host gets here, because
                                        // compareAndSet lets just one caller flip chosen.
                                        RuntimeConstantsUtils.setConfigEndpoint(url);
                                        loadRemoteConfig(listener);
                                    }
                                    // When the last callback arrives and no host was chosen,
                                    // chosen is claimed here so the backup runs once; if a host
                                    // already won, compareAndSet fails and nothing happens. For
                                    // example, with three unreachable hosts the third callback
                                    // brings answered to 3 and triggers the backup.
                                    if (answered.incrementAndGet() == len && chosen.compareAndSet(false, true)) {
                                        remoteConfigtrybackup(listener);
                                    }
                                }
                            }, result[2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    remoteConfigtrybackup(listener);
                }
            }
        }, RuntimeConstantsUtils.getEnvironment().equals("production"), false);
    }

    /**
     * Variant that takes an encrypted config string instead of asking the server. It may first
     * probe the primary config host to set the backup flag, then serves the cache if its meta ID
     * matches, else decrypts enc with the game key. It sets sdk_inited to true for the cached set
     * and false for the decrypted one, and unlike the remote path it does not write the decrypted
     * set to storage.
     */
    public static synchronized void loadConfig(final String enc, final OnLoadConfigListener listener) {
        try {
            final Activity activity = ContextUtils.getCurrentActivity();
            String last_config_meta_id = LocalStorageUtils.retrieve(
                    activity, KEY_CONFIG_META_ID, null);
            String last_config_set_jsonstr = LocalStorageUtils.retrieve(
                    activity, KEY_CONFIG, null);

            // 如果有缓存，用缓存的配置进行SDK的初始化
            configMetaID = getConfigMetaID(
                    ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity())
            );

            // The probe only runs when a backup endpoint exists, since a failed ping would have
            // nothing to switch to.
            if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup())) {
                final String configurl = RuntimeConstantsUtils
                        .getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
                final String[] urltemp = configurl.split("/");
                if (urltemp.length > 0 && urltemp.length > 0) {
                    try {
                        // When the ping callback runs on another thread, its synchronized
                        // notifyAll has to wait until this thread enters wait and releases the
                        // monitor, so the wake-up is not lost; the caller blocks until the ping
                        // answers either way.
                        synchronized (ConfigUtils.class) {
                            SystemUtil.ping(new SystemUtil.pingCallBack() {
                                @Override
                                public void connect(boolean isConnect) {
                                    if (!isConnect) {
                                        // An unreachable primary sets the backup flag, which
                                        // loadRemoteConfig reads to pick the backup endpoint.
                                        RuntimeConstantsUtils.setUseBackup(true);
                                        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                                .logType(rum)
                                                .logLevel(d)
                                                .eventParams(configurl)
                                                .methodName("loadConfig")
                                                .eTag("install-fpcs-use-backupurl")
                                                .logs("use backup url as for net is unavailable")
                                                .build());
                                    }
                                    synchronized (ConfigUtils.class) {
                                        ConfigUtils.class.notifyAll();
                                    }

                                }
                            }, urltemp[2]);
                            // Releases every hold this thread has on the class monitor, including
                            // the one from the synchronized method, while waiting.
                            ConfigUtils.class.wait();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (configMetaID != null
                    && last_config_meta_id != null
                    && last_config_set_jsonstr != null
                    && configMetaID.equals(last_config_meta_id)) {
                configSet = new JSONObject(last_config_set_jsonstr);
                // sdk_inited true marks a set that came from storage; it is added only to the
                // in-memory object, not saved again.
                configSet.put("sdk_inited", true);
                SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                listener.onSuccess(configSet);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(d)
                        .logs("load config from cache success")
                        .build());
            } else {
                // Decrypted through DeviceUtils with the game key as the AES key.
                String jsonstr = DeviceUtils.decryptAES(enc, ContextUtils.getGameKey());
                // A plain substring test on the decrypted text. In production any occurrence of
                // sandbox, even inside a value, rejects the set, and the reverse holds in sandbox;
                // other environment names skip both checks.
                if (RuntimeConstantsUtils.getEnvironment().equals("production") && jsonstr.contains("sandbox")) {
                    listener.onError(CGError.ProConfigWrongEnviroment);
                    return;
                }
                if (RuntimeConstantsUtils.getEnvironment().equals("sandbox") && jsonstr.contains("production")) {
                    listener.onError(CGError.ProConfigWrongEnviroment);
                    return;
                }
                configSet = new JSONObject(jsonstr);
                configSet.put("sdk_inited", false);
                SystemUtil.saveApkOpenTime(System.currentTimeMillis());
                listener.onSuccess(configSet);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(d)
                        .logs("load pro config from success")
                        .build());
            }
        } catch (Exception e) {
            // Catches everything in the block, so a decryption or parse failure reaches the
            // listener as ProConfigEmptyError rather than escaping.
            e.printStackTrace();
            listener.onError(CGError.ProConfigEmptyError);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(d)
                    .logs(LogUtil.getJsonFormate(CGError.ProConfigEmptyError.toJsonString(), "ProConfigEmptyError:"))
                    .build());
        }
    }

    //自检
    static class TimerHandler extends Handler {
        /**
         * Any message triggers a calibration; handleCalibrate then queues the next message, so the
         * loop keeps itself going.
         */
        @Override
        public void handleMessage(Message msg) {
            handleCalibrate();
        }
    }

    /**
     * Posts the signed config request to the backup endpoint when the backup flag is set, else to
     * the environment's config endpoint. For a status of 1 it parses config_set, an AES cipher
     * string for config versions 3.0 and 4.0 and a JSON object otherwise, stores it in configSet
     * and storage, and reports success. A network error falls back to any cached set.
     */
    private static void loadRemoteConfig(final OnLoadConfigListener listener) {
        final Activity currentActivity = ContextUtils.getCurrentActivity();
        //输入唤参
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        // These parameters are both the POST body and the input to makeSignature, so they must not
        // change after signing.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("game_id", ContextUtils.getGameId());
        hashMap.put("version", configVersion);

        hashMap.put("environment", RuntimeConstantsUtils.getEnvironment());
        String gameVersionName = DeviceUtils.getGameVersionName(currentActivity);
        // An empty version name is sent as 0.0.1, while the meta ID is hashed from the raw name.
        hashMap.put("game_version", TextUtils.isEmpty(gameVersionName) ? "0.0.1" : gameVersionName);
        hashMap.put("android_id", DeviceUtils.getAndroidId(currentActivity));
        hashMap.put("device", RuntimeConstantsUtils.getPlatform());
        hashMap.put("service_name", "request_config");

        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                .logType(rum)
                .logLevel(d)
                .methodName("loadRemoteConfig")
                .eTag("install-fpcs-request")
                .eventParams(hashMap.toString())
                .logs(LogUtil.getJsonFormate(hashMap.toString(),"Request for game config, parameters: "))
                .build());

        String url = RuntimeConstantsUtils.isUseBackup() ?
                RuntimeConstantsUtils.getConfigEndpointBackup() :
                RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(d)
                .logs("Request for game config, url: " + url)
                .build());
        //定义响应事件
        CGJsonRequest request = new CGJsonRequest(Request.Method.POST,
                url,
                hashMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws if status is missing, which lands in the catch as
                            // FailedToParseConfig.
                            if (response.getInt("status") == 1) {
                                JSONObject configSetJson;

                                // For these two versions the response also carries a server ts,
                                // which is used as in handleCalibrate, and the time loop is armed
                                // here too.
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {

                                    String cipher = response.getString("config_set");

                                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                            .logLevel(d)
                                            .logs("cipher:" + cipher)
                                            .build());

                                    long ts = response.getLong("ts");
                                    SystemUtil.saveApkOpenTime(ts > 0 ? ts : System.currentTimeMillis());


                                    if (ts > 0) {
                                        ReflectionUtils.invokeStaticMethod(
                                                "cn.thinkingdata.android.ThinkingAnalyticsSDK",
                                                "calibrateTime", new Class[]{long.class}, ts);
                                    }
                                    if (mTimerHandler != null && !mTimerHandler.hasMessages(0)) {
                                        mTimerHandler.sendEmptyMessageDelayed(0, CALIBRATE_INTERVAL);
                                    }

                                    String configJsonstr = DeviceUtils.decryptAES(cipher, ContextUtils.getGameKey());
                                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                            .logType(rum)
                                            .logLevel(d)
                                            .methodName("loadRemoteConfig")
                                            .eTag("install-fpcs-request")
                                            .eventParams(hashMap.toString())
                                            .logs("config response" + configJsonstr)
                                            .build());

                                    configSetJson = new JSONObject(configJsonstr);
                                } else {
                                    configSetJson = response.getJSONObject("config_set");
                                }
                                // Set before saving, so the in-memory set and the stored copy
                                // match; the saved meta ID is the one computed by the last
                                // loadConfig call.
                                configSet = configSetJson;

                                //初始化在本地持久化config_set, config_meta_id
                                LocalStorageUtils.save(currentActivity, KEY_CONFIG, configSet.toString());
                                LocalStorageUtils.save(currentActivity, KEY_CONFIG_META_ID, configMetaID);

                                listener.onSuccess(configSet);
                            } else {
                                // Any status other than 1 is reported as invalid request data
                                // without touching the cache.
                                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                        .logType(rum)
                                        .logLevel(d)
                                        .methodName("loadRemoteConfig")
                                        .eTag("install-fpcs-request")
                                        .eventParams(hashMap.toString())
                                        .errorCode(CGError.InvalidConfigRequestData.getErrCode())
                                        .logs(LogUtil.getJsonFormate(response.toString(),"Invalid configuration response: "))
                                        .build());
                                listener.onError(CGError.InvalidConfigRequestData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                    .logType(rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("loadRemoteConfig")
                                    .eTag("sdk-exception")
                                    .eventParams(hashMap.toString())
                                    .errorCode(CGError.FailedToParseConfig.getErrCode())
                                    .logs("configuration request exception: " + e.getMessage())
                                    .build());
                            listener.onError(CGError.FailedToParseConfig);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                .logType(rum)
                                .logLevel(d)
                                .methodName("loadRemoteConfig")
                                .eTag("sdk-exception")
                                .eventParams(hashMap.toString())
                                .logs("load config error errorMsg: " + error.toString())
                                .build());
                        // On network failure the cached set is used regardless of its stored meta
                        // ID, so a set saved under another version can be returned.
                        String config_set_jsonstr = LocalStorageUtils.retrieve(currentActivity, KEY_CONFIG, null);
                        if (config_set_jsonstr != null) {
                            try {
                                configSet = new JSONObject(config_set_jsonstr);
                                listener.onSuccess(configSet);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                        .logType(rum)
                                        .logLevel(CGLog.LogLevel.e)
                                        .methodName("loadRemoteConfig")
                                        .eTag("sdk-exception")
                                        .eventParams(hashMap.toString())
                                        .errorCode(CGError.FailedToParseConfig.getErrCode())
                                        .logs("load config from local cache" + config_set_jsonstr)
                                        .build());
                                listener.onError(CGError.FailedToParseConfig);
                            }
                            // Returns after either outcome, so the connection-failure error below
                            // is sent only when no cache exists.
                            return;
                        }
                        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                .logType(rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("loadRemoteConfig")
                                .eTag("sdk-exception")
                                .eventParams(hashMap.toString())
                                .errorCode(CGError.FailedToConnectToConfigServer.getErrCode())
                                .logs("Can neither load config from server nor load config from local cache")
                                .build());
                        listener.onError(CGError.FailedToConnectToConfigServer);
                    }
                }
        );

        // The signature covers the same map that is sent as the body.
        String signature = makeSignature(hashMap);

        request.setAuth(signature);
        // 20 s timeout with a single retry, longer than the CDN and time requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkUtils.add(request);
    }

    /**
     * Builds the auth header value. Values are taken in sorted key order, each followed by #, then
     * the game key is appended and the whole string is MD5-hashed. For {version=4.0, game_id=g1}
     * the string is g1#4.0# followed by the game key, and the result is FP, a space, the game ID,
     * a colon and that hash. A null value appears as the text null, and the keys themselves are
     * not part of the string.
     */
    public static String makeSignature(Map<String, String> params) {
        TreeSet<String> treeSet = new TreeSet<>(params.keySet());
        String canonicalString = "";
        for (String key : treeSet) {
            canonicalString += params.get(key) + "#";
        }
        canonicalString += ContextUtils.getGameKey();

        return "FP " + ContextUtils.getGameId() + ":" + DeviceUtils.md5(canonicalString);
    }

    /**
     * Fallback used when no CDN host could be chosen. If a backup endpoint is configured it pings
     * the primary config host, blocks until the answer and switches to the backup on failure;
     * either way it then runs loadRemoteConfig.
     */
    private static void remoteConfigtrybackup(final OnLoadConfigListener listener) {

        final String configbackup = RuntimeConstantsUtils.getConfigEndpointBackup();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(d)
                .logs("configbackup:" + configbackup)
                .build());
        if (!TextUtils.isEmpty(configbackup)) {
            String configurl = RuntimeConstantsUtils
                    .getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
            final String[] result = configurl.split("/");
            if (result.length > 0) {
                try {
                    synchronized (ConfigUtils.class) {
                        SystemUtil.ping(new SystemUtil.pingCallBack() {
                            @Override
                            public void connect(boolean isConnect) {
                                if (!isConnect) {
                                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                            .logLevel(d)
                                            .logs("connect:" + isConnect)
                                            .build());
                                    RuntimeConstantsUtils.setUseBackup(true);
                                }
                                synchronized (ConfigUtils.class) {
                                    ConfigUtils.class.notifyAll();
                                }
                            }
                        }, result[2]);
                        // Releases the monitor until the ping callback's notifyAll wakes this
                        // thread, the same wait pattern as in the two-argument loadConfig.
                        ConfigUtils.class.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached with or without a backup endpoint; without one the request goes to the primary
        // endpoint unless an earlier probe already set the flag.
        loadRemoteConfig(listener);
    }

    /**
     * Fetches the CDN document for production or sandbox, from the main URL or, when isbackup is
     * true, from the backup URL. A missing fpcs or host key goes straight to failure, while an
     * exception or network error on the main URL retries once on the backup URL and then fails.
     */
    public static void requestProConfig(final ProConfigListener listener, final boolean isPro, final boolean isbackup) {
        String url = !isbackup ? RuntimeConstantsUtils.getCdnUrl(isPro) : RuntimeConstantsUtils.getCdnbackUpUrl(isPro);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_name", "cdn_request");
        Request<JSONObject> request = new CGJsonRequest(Request.Method.GET, url, hashMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, response.toString());
                if (null == response) {
                    listener.failure();
                    return;
                }
                try {
                    if (response.has("fpcs")) {
                        JSONObject fpcs = response.getJSONObject("fpcs");
                        if (fpcs.has("source")) {
                            String source = fpcs.getString("source");
                            // The seid is the MD5 of source immediately followed by SALT, with no
                            // separator, handed to RuntimeConstantsUtils as a header map with a
                            // single entry.
                            String cgseid = DeviceUtils.md5(String.format("%s%s", source, SALT));
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("cg-seid", cgseid);
                            RuntimeConstantsUtils.setRequestHeaderHM(hashMap);
                        }
                        // host must be a JSON array; a non-array value throws and takes the backup
                        // retry path in the catch.
                        if (fpcs.has("host")) {
                            listener.success(fpcs.getJSONArray("host"));
                        } else {
                            listener.failure();
                        }
                    } else {
                        listener.failure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isbackup) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(d)
                                .logs("requestProConfig backup:")
                                .build());
                        requestProConfig(listener, isPro, true);
                    } else {
                        listener.failure();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(d)
                        .logs("requestProConfig error:" + error.getMessage())
                        .build());
                // isbackup ends the recursion: the retry passes true, so a second failure reports
                // failure instead of retrying again.
                if (!isbackup) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(d)
                            .logs("requestProConfig backup:")
                            .build());
                    requestProConfig(listener, isPro, true);
                } else {
                    listener.failure();
                }
            }
        });
        // Same 2.5 s timeout and two retries as the time request; the error listener, and with it
        // the backup attempt, runs only after these are used up.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.add(request);
    }


}
