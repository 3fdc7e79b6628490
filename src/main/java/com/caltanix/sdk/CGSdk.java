/*
 * Acts as the static entry point that gets a game's SDK running and routes host calls to feature
 * modules chosen by downloaded configuration. onCreate must come first: it sets the current
 * activity, reads the sandbox or production flag from manifest metadata, registers a connectivity
 * receiver and lifecycle callbacks, and starts RUM and tga from the bundled ddCommon.json. install
 * then decrypts the game credentials and takes the online path or the offline "pro" path; the
 * latter waits for the first network check through netReady and pendingInstall. Loaded
 * configuration goes to handleConfig, which builds modules by reflection, sets the installed flags
 * and drains the job queue. Lifecycle events, activity results and referrer intents queued before
 * install run only after that.
 */
package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.bi.events.BiGameInfoEvent;
import com.caltanix.sdk.bi.events.BiKpiSessionStartEvent;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonCommonRequest;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.internal.EnabledModules;
import com.caltanix.sdk.internal.JobQueue;
import com.caltanix.sdk.internal.JobQueue.Job;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ConfigUtils;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LibIOUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog.LogLevel;
import com.caltanix.sdk.utils.LogUtils.CGLog.LogType;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.PermissionUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SuperDialog;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.caltanix.sdk.utils.LogUtils.CGLog.LogType.rum;

/**
 * Every field and method is static, so SDK state is process-wide and shared by all callers and
 * threads.
 */
public class CGSdk {

	/**
	 * Receives the result of install. On the offline path the listener is also kept in
	 * offlineInstallListener, so a later online config reload reports through it again. A repeated
	 * install after success calls onSuccess straight away.
	 */
	public interface OnInstallSdkListener extends Proguard {
		/**
		 * install成功回调
		 */
		void onSuccess();

		/**
		 * install失败回调
		 *
		 * @param error CGError
		 */
		void onError(CGError error);
	}

	/**
	 * Stored by registerPushNotificationListener and set back to null when the launch activity is
	 * destroyed, so it must be registered again after each recreate.
	 */
	public interface OnReceivePushNotificationListener extends Proguard {

		/**
		 * Reports whether push registration finished and, if so, the token it produced.
		 */
		void onPushRegisterReady(boolean isSuccess, String token);

		/**
		 * Also used to replay a notification saved in local storage, with source "google" and
		 * isAppInForeground false.
		 */
		void onReceivePushNotification(String source, boolean isAppInForeground, String notificationMessage);

		void onPushNotificationClickBack(String notificationMessage);

		/**
		 * Called from onActivityResult when the request code is 11334, with the current
		 * notification-enabled state of the device.
		 */
		void onNotificationAuthorizationStatus(boolean isAuthorized);
	}

	/**
	 * Kept in marketingListener and read through getMarketingListener; set back to null when the
	 * launch activity is destroyed.
	 */
	public interface OnReceiveMarketingMessageListener extends Proguard {
		/**
		 * marketing的回调
		 */
		void onReceiveMarketingMessage(String channel, String label, String fpid);
	}

	/**
	 * Gets its result from onRequestPermissionsResult, and only for PermissionUtil.REQUEST_CODE.
	 */
	public interface OnRequestPermissionListener extends Proguard {
		/**
		 * Keys are permission names and values are the platform grant results, one entry per
		 * requested permission.
		 */
		void onRequestPermissionResult(HashMap<String, Integer> grantResults);
	}

	/**
	 * setGameLanguage converts each value to a code through SystemUtil.getLanguageCode. A null
	 * code leaves the locale as it is.
	 */
	public enum CGLanguage implements Proguard {
		Arabic, Dutch, English, French, German, Indonesian, Italian, Japanese, Korean, Norwegian, Polish, Portuguese,
		Russian, SimplifiedChinese, Spanish, Swedish, Thai, TraditionalChinese, Turkish
	}

	private static final String tag = CGSdk.class.getSimpleName();

	/**
	 * Saved only while netReady is false, so a deferred install can be replayed with the same
	 * arguments from onNetworkChange.
	 */
	private static CGSettings settings;
	/**
	 * Paired with settings. onNetworkChange passes both back to install when pendingInstall is
	 * set.
	 */
	private static OnInstallSdkListener installListener;
	/**
	 * The listener from an offline install. It is reused when the network comes back and the
	 * online configuration replaces the pro one.
	 */
	private static OnInstallSdkListener offlineInstallListener;
	/**
	 * Configuration of modules that need a logged-in user, keyed by the module name as listed in
	 * the config. These modules are built only in startModules or startModulesAfterLogin. Entries
	 * are never removed, so each login initializes them again.
	 */
	private static final Map<String, JSONObject> pendingModuleConfigs = new HashMap<>();

	/**
	 * Set only on API 23+ with target SDK 23+. It is requested during installOnline, so it must be
	 * set before install to have any effect.
	 */
	private static ArrayList<String> extraPermissions = null;
	private static OnReceivePushNotificationListener pushNotificationListener = null;
	private static OnRequestPermissionListener requestPermissionListener = null;
	private static OnReceiveMarketingMessageListener marketingListener = null;
	/**
	 * Created once in initActivity on the thread that runs it. After a connection loss, message 0
	 * re-broadcasts the custom connectivity action five minutes later so the check runs again.
	 */
	private static Handler retryHandler = null;
	private static CGLogUtil logger = new CGLogUtil("core", tag);
	/**
	 * Holds jobs submitted through runWhenInstalled before either installed flag is true.
	 * drainJobQueue empties it once handleConfig succeeds.
	 */
	private static final JobQueue jobQueue = new JobQueue();
	/**
	 * Modules that are running, keyed by the name from the config. isModuleEnabled and callApi
	 * look modules up here.
	 */
	private static final EnabledModules modules = new EnabledModules();
	private static IntentFilter connectivityFilter;
	/**
	 * Either "production" or "sandbox", taken from the boolean manifest metadata
	 * dd_sdk_environment_production. It stays null until initActivity or initRumAndTga runs, and
	 * install uses it to pick environment-specific keys.
	 */
	private static String metaEnvironment = null;
	private static boolean sdkInstalled;
	private static boolean sdkProInstalled;
	/**
	 * True when an offline install arrived before the first network check finished.
	 * onNetworkChange clears it and calls install again.
	 */
	private static boolean pendingInstall = false;
	private static boolean foreground;
	/**
	 * Volatile because the ping callback in checkNetwork may write it from another thread. It
	 * becomes true after the first completed network check, in either outcome.
	 */
	private static volatile boolean netReady = false;
	/**
	 * Read from manifest metadata. When it is present, getSdkVersion returns a combined version
	 * string.
	 */
	private static String unityVersion;
	private static NetWorkCallBackImp networkCallback;
	/**
	 * Offline configuration taken from the decrypted secret. In offline mode with no network,
	 * installOnline passes it to ConfigUtils.loadConfig.
	 */
	private static String proConfig;
	private static List<String> socialBindList = new ArrayList<>();
	private static List<String> socialTypeList = new ArrayList<>();
	private static String gameLanguageCode;
	/**
	 * Class name of the launch activity. Each lifecycle callback ignores every other activity.
	 */
	private static String launchActivityName;

	/**
	 * Derives the module class from its name and calls the class's static getInstance. Example:
	 * "Bi" is lowercased to "bi" and becomes com.caltanix.sdk.bi.CGBi. An empty name fails at
	 * charAt(0). A class that is not a BaseModule fails at the cast with ClassCastException.
	 */
	private static BaseModule createModule(String moduleName)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		moduleName = moduleName.toLowerCase();
		String className = String.format("com.caltanix.sdk.%s.CG%c%s",
			moduleName, Character.toUpperCase(moduleName.charAt(0)), moduleName.substring(1));
		return (BaseModule) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
	}

	/**
	 * Prepares process-wide state from the first activity: current activity, logging level, the
	 * retry handler, Firebase, the connectivity receiver, lifecycle callbacks and the launch
	 * activity name. onCreate must call it before initRumAndTga, because that method reads the
	 * current activity set here.
	 */
	private static void initActivity(final Activity cgActivity) {
		ContextUtils.setCurrentActivity(cgActivity);
		DeviceUtils.resetGameVersionInfo(cgActivity);
		// A launch URI beginning with "sdk_check_settings" starts the verification flow with that
		// URI.
		String datastr = cgActivity.getIntent().getDataString();
		LogUtil.terminal(LogUtil.LogType.e, null, tag, "datastr:" + datastr);
		if (datastr != null && (datastr.startsWith("sdk_check_settings"))) {
			VerificationUtils.staticCheckStart(datastr, cgActivity);
		}

		try {
			// Metadata is read only while the environment is still unknown. Sandbox turns on both
			// the terminal log and the core logger, and production turns both off.
			if (metaEnvironment == null) {
				ApplicationInfo appInfo = cgActivity.getPackageManager().getApplicationInfo(cgActivity.getPackageName(), PackageManager.GET_META_DATA);
				boolean isOnline = appInfo.metaData.getBoolean("dd_sdk_environment_production");
				metaEnvironment = isOnline ? "production" : "sandbox";
			}

			if (getMetaEnvironment().equals("sandbox")) {
				// 设置sdk日志
				LogUtil.setLOG(true);
				logger.setLog(true);
			} else {
				LogUtil.setLOG(false);
				logger.setLog(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Built once. Its messages broadcast the custom connectivity action to the receiver
		// registered below, which makes the network check run again.
		if (retryHandler == null) {
			retryHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Intent networkIntent = new Intent(NetWorkCallBackImp.connectivityChangeAction);
					Activity currentActivity = ContextUtils.getCurrentActivity();
					if (currentActivity != null) {
						currentActivity.sendBroadcast(networkIntent);
					}
				}
			};
		}

		// Firebase and the analytics helper are called by class and method name through
		// ReflectionUtils rather than linked directly.
		ReflectionUtils.invokeStaticMethod("com.google.firebase.FirebaseApp", "initializeApp",
			new Class[]{Context.class}, cgActivity);
		ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.googleanalytics.CGGoogleanalyticsHelper",
			"inited", new Class[]{Context.class}, new Object[]{cgActivity});

		// The filter holds both the system connectivity action and the custom action, so the
		// delayed retry broadcast reaches the same receiver.
		connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityFilter.addAction(NetWorkCallBackImp.connectivityChangeAction);
		networkCallback = new NetWorkCallBackImp();
		// The receiver and lifecycle callbacks are registered on the Application.
		// onActivityDestroyed of the launch activity unregisters both.
		cgActivity.getApplication().registerReceiver(networkCallback, connectivityFilter);

		cgActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

		launchActivityName = SystemUtil.getLaunchActivityName(cgActivity);
		SystemUtil.saveWebAgent();
	}

	/**
	 * Reads ddCommon.json, decrypts its secret with a key built from the package name, and takes
	 * game id, game key and the per-environment pro config. An empty pro config selects
	 * installOnline and a non-empty one selects installOffline. Every failure goes to
	 * CGListener.onError. It depends on onCreate having set the current activity and
	 * metaEnvironment.
	 */
	@ApiAnnotation(clazz = "CGSdk")
	public static void install(final CGSettings settings, final OnInstallSdkListener CGListener) {
		final Activity cgActivity = ContextUtils.getCurrentActivity();
		try {
			// Only before the first network check are the arguments stored for a replay. A
			// replayed install passes the stored values back in, so this overwrite is harmless.
			if (!netReady) {
				installListener = CGListener;
				CGSdk.settings = settings;
			}
			final String ddconfig;
			// Try-with-resources closes the asset stream. A missing asset throws IOException,
			// which is reported below as ConfigFileNotExistError.
			try (InputStream inputStream = cgActivity.getAssets().open("ddCommon.json")) {
				ddconfig = LibIOUtils.toString(inputStream, "UTF-8");
			}
			final String pckName = cgActivity.getPackageName();//bundleID

			JSONObject json = new JSONObject(ddconfig);
			String secret = json.getString("secret");
			secret = DeviceUtils.decryptAES(secret, String.format("%s..", pckName));

			JSONObject secretJson = new JSONObject(secret);
			final String gameId = secretJson.getString("game_id");
			final String gameKey = secretJson.getString("game_key");

			JSONObject platformJson = json.getJSONObject("platform");
			final JSONObject androidjson = platformJson.getJSONObject("android");

			// 解析fpcs_url_backup
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
				.logs(LogUtil.getJsonFormate(androidjson.toString(), "androidJSON:")).build());

			// The optional backup endpoint is chosen by environment, for example
			// fpcs_url_backup.production, and stored for checkNetwork and config loading.
			if (androidjson.has("fpcs_url_backup")) {
				JSONObject fpcsUrlBackup = androidjson.getJSONObject("fpcs_url_backup");
				if (fpcsUrlBackup.has(metaEnvironment)) {
					setConfigEndpointBackup(fpcsUrlBackup.getString(metaEnvironment));
					logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
						.logs(String.format("%s configbackup:%s", metaEnvironment, fpcsUrlBackup)).build());
				}
			}
			//区分lite，pro
			String proConfig = secretJson.getString(String.format("proConfig_android_%s", metaEnvironment));
			logger.logToTerminal(logger.setBuilder().logType(LogType.rum)
				.logLevel(LogLevel.e)
				.methodName("install")
				.eTag("install-call")
				.currentState(TextUtils.isEmpty(proConfig) ? "online" : "offline")
				.logs("gameType:" + (TextUtils.isEmpty(proConfig) ? "online" : "offline")).build());

			if (TextUtils.isEmpty(proConfig)) {
				CGSdk.installOnline(cgActivity, gameId, gameKey, settings, CGListener);
			} else {
				CGSdk.installOffline(cgActivity, gameId, gameKey, settings, CGListener, proConfig);
			}
		} catch (Exception e) {
			// Maps exceptions to errors. IOException becomes ConfigFileNotExistError, and the
			// listed crypto and encoding exceptions become ConfigFileParsingfailure. Anything
			// else, such as a JSONException from a missing key, stays ErrorUnspecific with the
			// exception message as extra.
			CGError error = CGError.ErrorUnspecific;

			if (e instanceof IOException) {
				error = CGError.ConfigFileNotExistError;
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs(error.toJsonString()).build());
			} else {
				if (e instanceof UnsupportedEncodingException
					|| e instanceof NoSuchAlgorithmException
					|| e instanceof NoSuchPaddingException
					|| e instanceof InvalidKeyException
					|| e instanceof BadPaddingException
					|| e instanceof IllegalBlockSizeException) {
					error = CGError.ConfigFileParsingfailure;
				}

				error.setExtra(e.getLocalizedMessage());
				logger.logToTerminal(
					logger.setBuilder()
						.logType(rum)
						.logLevel(LogLevel.m)
						.methodName("install")
						.eTag("sdk-exception")
						.eventParams(settings.toString())
						.errorCode(error.getErrCode())
						.logs(e.toString())
						.build());
			}
			CGListener.onError(error);

		}
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void logNewUser(String userId) {
		startModules(userId);
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void logUserInfoUpdate(final UserInfo userInfo) {
		updateUserInfo(userInfo);
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void logUserLogin(String userId) {
		Object firebaseCrashlyticsObj = ReflectionUtils.invokeStaticMethod(
			"com.google.firebase.crashlytics.FirebaseCrashlytics", "getInstance", null
		);
		if (firebaseCrashlyticsObj != null) {
			try {
				// setUserId
				ReflectionUtils.invokeInstanceMethod(firebaseCrashlyticsObj, "setUserId",
					new Class[] { String.class }, userId
				);

				// cg_sdk_version
				ReflectionUtils.invokeInstanceMethod(firebaseCrashlyticsObj, "setCustomKey",
					new Class[] { String.class, String.class }, "cg_sdk_version", getSdkVersion()
				);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs even when the Crashlytics calls fail, because those failures are caught above.
		startModulesAfterLogin(userId);
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void logUserLogout() {
		endSession();
	}

	@ApiAnnotation(clazz = "CGSdk")
	@Deprecated
	public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityResult()").build());
		ContextUtils.setCurrentActivity(activity);

		if (requestCode == 11334) {
			if (pushNotificationListener != null) {
				boolean isAuthorized = DeviceUtils.isNotificationEnabled(activity);
				pushNotificationListener.onNotificationAuthorizationStatus(isAuthorized);
			}
		} else {
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onActivityResult(requestCode, resultCode, intent);
				}
			});
		}
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void onSessionEnd() {
		modules.onSessionEnd();
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void onSessionStart() {
		modules.onSessionStart();
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void reportExceptionToCrashlytics(Exception e) {
		Object firebaseCrashlyticsObj = ReflectionUtils.invokeStaticMethod(
			"com.google.firebase.crashlytics.FirebaseCrashlytics",
			"getInstance",
			null
		);

		if (firebaseCrashlyticsObj != null) {
			try {
				ReflectionUtils.invokeInstanceMethod(firebaseCrashlyticsObj,
					"recordException",
					new Class[] { Exception.class },
					e);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void setConfigEndpointBackup(String endpointBackup) {
		RuntimeConstantsUtils.setConfigEndpointBackup(endpointBackup);
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void setGameLanguage(CGLanguage language) {
		logger.logToTerminal(logger.setBuilder().logType(rum)
			.logLevel(LogLevel.d)
			.methodName("setGameLanguage")
			.eTag("sdk-set-language")
			.eventParams("language :" + language)
			.logs("setGameLanguage language code = " + language)
			.build());

		gameLanguageCode = SystemUtil.getLanguageCode(language);
		// An unmapped language leaves the configuration untouched while still keeping null as the
		// stored code.
		if (gameLanguageCode == null) {
			return;
		}

		Resources resources = ContextUtils.getCurrentActivity().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		Configuration config = resources.getConfiguration();
		config.locale = gameLanguageCode.equals("zh_CN") ? Locale.SIMPLIFIED_CHINESE :
			gameLanguageCode.equals("zh_TW") ? Locale.TRADITIONAL_CHINESE :
				new Locale(gameLanguageCode);

		resources.updateConfiguration(config, dm);
	}

	@ApiAnnotation(clazz = "CGSdk")
	public static void startGameServer() {

		if (CGBi.isIsSessionStarted()) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("startGameServer return").build());
			return;
		}
		if (TextUtils.isEmpty(ContextUtils.getSessionId())) {
			ContextUtils.createSessionId();
		}

		// Checked again because createSessionId may still leave the id empty. In that case nothing
		// is marked or traced, and a later call tries again.
		if (!TextUtils.isEmpty(ContextUtils.getSessionId())) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("startGameServer sessionid!=null").build());
			CGBi.setIsSessionStarted(true);
			new BiKpiSessionStartEvent().trace();
			new BiGameInfoEvent().trace();
		}
	}

	/**
	 * True between onActivityStarted and onActivityStopped of the launch activity.
	 */
	public static boolean isForeground() {
		return foreground;
	}

	/**
	 * Runs setup only while no current activity is set. The launch activity's onActivityDestroyed
	 * sets it back to null, which lets a recreated activity set up again.
	 */
	public static void onCreate(final Activity cgActivity, Bundle savedInstanceState) {

		if (ContextUtils.getCurrentActivity() != null) {
			return;
		}
		initActivity(cgActivity);
		initRumAndTga();

		Intent launchedIntent = cgActivity.getIntent();
		if (launchedIntent != null) {
			Bundle bundle = launchedIntent.getExtras();
			if (bundle != null) {
				Set<String> keySet = bundle.keySet();
				// The "google.sent_time" extra marks a launch from a push notification. The saved
				// flag is read later in handleConfig, which reports an "open" push event and
				// resets it.
				if (keySet.contains("google.sent_time")) {
					LocalStorageUtils.save(cgActivity, "push_reback_open", true);
				} else {
					logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.e).logs("not google push").build());
				}
			}
		}
	}

	/**
	 * Works in two stages. With no active network it marks the device offline at once. Otherwise
	 * it records the carrier name and pings the config host, and the callback sets netReady and
	 * reports the result. Each outcome ends in onNetworkChange.
	 */
	protected static void checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo infoNetwork = cm.getActiveNetworkInfo();
		if (infoNetwork == null || !infoNetwork.isAvailable()) {//连接失败
			SystemUtil.isNetWorkAvailable = false;
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.e).logs("network_change:Lost").build());
			netReady = true;
			onNetworkChange(false);
		} else {//连接成功
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				SystemUtil.setCarryName(tm.getNetworkOperatorName());
			}
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("network_change:onAvailed").build());
			Log.e("suiyi", "network_change");
			String host;
			// The host is the backup endpoint when RuntimeConstantsUtils says to use it, and
			// otherwise the endpoint for the current environment.
			if (RuntimeConstantsUtils.isUseBackup()) {
				host = RuntimeConstantsUtils.getConfigEndpointBackup();
			} else {
				host = RuntimeConstantsUtils.getConfigEndpoint(RuntimeConstantsUtils.getEnvironment());
			}
			host = host.replace("${env}", metaEnvironment.equals("production") ? "-prod" : "-sandbox");
			host = host.split("/")[2];
			SystemUtil.ping(new SystemUtil.pingCallBack() {
				@Override
				public void connect(boolean isNetWorkAvailable) {
					Log.e("suiyi", "network_change:" + isNetWorkAvailable);
					netReady = true;
					onNetworkChange(isNetWorkAvailable);
				}
			}, host);
		}
	}

	/**
	 * Shared by both install paths. A second call after success only calls onSuccess. Otherwise it
	 * initializes ContextUtils and runtime constants and records the first launch. It loads the
	 * pro config locally when in offline mode with no network, and fetches the remote config in
	 * every other case. Both results go to handleConfig.
	 */
	private static void installOnline(Activity cgActivity, String gameId, String gameKey, final CGSettings settings, final OnInstallSdkListener listener) {

		if (null == listener) {
			new RuntimeException("exception:" + "acmelistener is null");
		}
		// The extra permissions are requested before the already-installed check, so a repeated
		// install requests them again.
		if (extraPermissions != null && extraPermissions.size() > 0) {
			PermissionUtil.requestPermission(cgActivity, extraPermissions);
		}
		if (isSdkInstalled()) {
			logger.logToTerminal(logger.setTerminalBuilder()
				.logLevel(LogLevel.d)
				.logs("CGSdk.install() is called more than once, please check your codes.")
				.build());
			listener.onSuccess();
			return;
		}

		ContextUtils.initialize(cgActivity, gameId, gameKey);
		RuntimeConstantsUtils.update(settings);
		LocalStorageUtils.saveFirstLaunchIfNeed(cgActivity);

		Log.d(tag, "netWorkChange ContextUtils.isOffLineMode()" + ContextUtils.isOffLineMode() + "SystemUtil.isNetWorkAvailable in：" + SystemUtil.isNetWorkAvailable);
		// This branch needs both conditions, so an offline-mode game with a working network takes
		// the remote path below.
		if (ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable) {
			Log.d(tag, "netWorkChange ContextUtils.isOffLineMode() && !SystemUtil.isNetWorkAvailable in");

			logger.logToTerminal(logger.setTerminalBuilder()
				.logLevel(LogLevel.d)
				.logs("network_change!!!NetworkUtils.isNetWorkAvailable")
				.build());
			SystemUtil.isNetWorkAvailable = false;

			ConfigUtils.loadConfig(proConfig, new ConfigUtils.OnLoadConfigListener() {
				@Override
				public void onError(CGError error) {
					VerificationUtils
						.FunctionSendToPc("result", "offline Failed to install Acme SDK:" + error.toJsonString(), 0);
					logger.logToTerminal(logger.setTerminalBuilder()
						.logLevel(LogLevel.d)
						.logs("Failed to install Acme SDK, error: " + error.toJsonString())
						.build());
					listener.onError(error);
				}

				@Override
				public void onSuccess(JSONObject response) {
					// The install counts as pro unless the response holds sdk_inited set to true.
					// Example: sdk_inited false or missing gives true, so handleConfig sets
					// sdkProInstalled. sdk_inited true gives false, which is a normal install.
					boolean isInstallSuccess = true;
					VerificationUtils.FunctionSendToPc("result", "offline Success to Pro Install Acme SDK", 1);
					if (response.has("sdk_inited")) {
						try {
							isInstallSuccess = !response.getBoolean("sdk_inited");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					handleConfig(response, listener, isInstallSuccess);
				}

			});

			return;
		}
		Log.d(tag, "netWorkChange out");

		// The online path always passes false, so success sets sdkInstalled and runs the version
		// check.
		ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener()
		{

			@Override
			public void onError(CGError error)
			{
				VerificationUtils
					.FunctionSendToPc("result", "Failed to install Acme SDK：" + error.toJsonString(), 0);
				logger.logToTerminal(logger.setTerminalBuilder()
					.logLevel(LogLevel.d)
					.logs("Failed to install Acme SDK, error: " + error.toJsonString())
					.build());
				listener.onError(error);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				handleConfig(response, listener, false);
			}
		});
	}

	/**
	 * Sets offline mode before validating proConfig, then keeps the listener and config for later.
	 * If the network state is already known it installs now. Otherwise pendingInstall defers the
	 * install until onNetworkChange.
	 */
	private static void installOffline(Activity cgActivity, String gameId, String gameKey, final CGSettings settings, final OnInstallSdkListener listener, String proConfig) {

		ContextUtils.setIsOffLineMode(true);
		if (TextUtils.isEmpty(proConfig)) {
			listener.onError(CGError.ProConfigEmptyError);
			return;
		}

		offlineInstallListener = listener;
		CGSdk.proConfig = proConfig;
		// 网络状态已检测过
		if (netReady) {
			installOnline(cgActivity, gameId, gameKey, settings, listener);
		} else {
			pendingInstall = true;
		}
	}

	private static void updateUserInfo(UserInfo userInfo) {

		ContextUtils.onUserInfoUpdate(userInfo);

		modules.onUserInfoUpdate(userInfo);
	}

	/**
	 * Private route for logPayment. Every payment field goes unchanged to the enabled modules.
	 */
	private static void trackPayment(String productId, String orderId, String throughCargo, JSONObject paymentData
		, JSONObject failureData) {
		modules.logPayment(productId, orderId, throughCargo, paymentData, failureData);
	}

	/**
	 * Applies only in production. It shows a warning dialog when the SDK version or the game
	 * version name is not allowed by the config. The SDK check runs first and returns on failure,
	 * so at most one dialog appears per call. Errors are logged and never reach the caller.
	 */
	private static void checkVersionConfig(JSONObject config) {
		if (!RuntimeConstantsUtils.getEnvironment().equals(CGSettings.EnviromentType.Production.name().toLowerCase())) {
			return;
		}
		try {
			JSONObject configDict = config.getJSONObject("config");
			String versionName = DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity());
			String sdkVersion = CGSdk.getSdkVersion();
			logger.logToTerminal(logger.setBuilder().logType(rum)
				.logLevel(LogLevel.d)
				.methodName("checkGameVersion")
				.eTag("checkGameVersion")
				.eventParams(configDict.toString())
				.logs(String.format("Game versionName: %s\nAcme SDK version: %s\nAcme SDK configDict: %s",
					versionName, sdkVersion, configDict.toString()))
				.build());

			if (!configDict.has("verified_sdk_version")) {
				showVersionAlert("Acme SDK");
				return;
			}

			JSONArray verifiedSDKVersion = configDict.getJSONArray("verified_sdk_version");
			if (!verifiedSDKVersion.toString().contains("all") && !verifiedSDKVersion.toString().contains(String.format("\"%s\"", sdkVersion))) {
				showVersionAlert("Acme SDK");
				return;
			}

			if (!configDict.has("verified_version")) {
				showVersionAlert("Game");
				return;
			}

			JSONArray verifiedVersion = configDict.getJSONArray("verified_version");
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
				.logs("Game Version:" + String.format("\"%s\"", versionName))
				.build());
			if (!verifiedVersion.toString().contains("all") && !verifiedVersion.toString().contains(String.format("\"%s\"", versionName))) {
				showVersionAlert("Game");
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
				.logs("The configuration error" + e.getMessage())
				.build());
		}
	}

	/**
	 * Fetches the external IP from a public lookup service and stores it in ContextUtils. Both
	 * errors and empty bodies are ignored.
	 */
	private static void fetchOutNetIp(Context context) {
		String url = "https://pv.sohu.com/cityjson?ie=utf-8";
		NetworkUtils.add(new CGStringRequest(
			url,
			"",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					if (TextUtils.isEmpty(s)) {
						return;
					}
					try {
						logger.logToTerminal(logger.setBuilder().logType(rum)
							.logLevel(LogLevel.d)
							.methodName("getOutNetIP")
							.eTag("install-call").logs(s).build());
						// The body wraps a JSON object in other text. The object runs from the
						// first "{" to the first "}" inclusive, and its "cip" field holds the
						// address. A nested object would cut the text short and fail parsing, and
						// that failure is only printed.
						int startIndex = s.indexOf("{");
						int endIndex = s.indexOf("}") + 1;
						String jsonStr = s.substring(startIndex,endIndex);
						JSONObject responseJson = new JSONObject(jsonStr);
						String outNetIP = responseJson.getString("cip");
						ContextUtils.setExternalIp(outNetIP);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			}
		));
	}

	/**
	 * Runs the job at once when either install flag is set and queues it otherwise. A null job is
	 * dropped.
	 */
	private static void runWhenInstalled(Job job) {
		if (job != null) {
			if (isSdkInstalled() || isSdkProInstalled()) {
				job.run();
			} else {
				jobQueue.add(job);
			}
		}
	}

	/**
	 * Builds and initializes each login-dependent module, then notifies all modules of the new
	 * user. An exception stops the loop and skips onNewUser. Modules added before the failure stay
	 * registered.
	 */
	private static void startModules(String uid) {
		ContextUtils.startSession(uid);

		try {
			for (String moduleName : pendingModuleConfigs.keySet()) {
				BaseModule module = createModule(moduleName);
				module.initialize(pendingModuleConfigs.get(moduleName));
				modules.put(moduleName, module);
			}
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
				.logs("Enabled modules: " + modules.keySet())
				.build());
			modules.onNewUser(uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a loaded configuration. It sets the log white list, builds each listed module,
	 * reports a pending push open, and finally sets exactly one install flag and notifies the
	 * listener. Any uncaught exception, such as a module name with no matching config object,
	 * reports SdkNotInstall. A non-pro result is ignored when sdkInstalled is already true, so
	 * that listener is not called.
	 */
	private static void handleConfig(JSONObject config, OnInstallSdkListener listener, boolean isProInstall)
	{
		try
		{
			// 解析白名单信息
			if (config.has("config"))
			{
				JSONObject jsonObject = config.getJSONObject("config");
				if (jsonObject != null && jsonObject.has("log_white_list"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("log_white_list");

					String androidId = DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity());
					String currentGameVersionName = DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity());

					// The white list is reset to false first, then turned on by a quoted match in
					// the array text. The matching values are "all" or "ALL", this device's
					// Android id, or the game version name, checked in that order.
					LogUtil.setInWhileList(false);
					logger.setInWhileList(false);

					String whiteListStr = jsonArray.toString();
					if (whiteListStr.contains("\"all\"") || whiteListStr.contains("\"ALL\""))
					{
						logger.setInWhileList(true);
						LogUtil.setInWhileList(true);
					}
					else if (!TextUtils.isEmpty(androidId) && whiteListStr.contains(String.format("\"%s\"",
						androidId)))
					{
						logger.setInWhileList(true);
						LogUtil.setInWhileList(true);
					}
					else if (!TextUtils.isEmpty(currentGameVersionName) && whiteListStr.contains(String.format("\"%s\"",
						currentGameVersionName)))
					{
						logger.setInWhileList(true);
						LogUtil.setInWhileList(true);
					}
				}
			}

			JSONArray configModules = config.getJSONArray("modules");

			VerificationUtils.FunctionSendToPc("modules_list", configModules.toString(), 0);

			for (int i = 0; i < configModules.length(); i++)
			{
				String moduleName = configModules.getString(i);

				// Reading the module's object before creating the module means a listed module
				// without its own config object aborts the whole handleConfig through the outer
				// catch.
				JSONObject configObj = config.getJSONObject(moduleName);
				BaseModule module = null;
				try
				{
					module = createModule(moduleName);
				}
				catch (Exception e)
				{
					logger.logToTerminal(
						logger.setTerminalBuilder().logLevel(LogLevel.d).logs(moduleName + " module init fail，check " +
							"config again - " + "ClassNotFoundException").build());
				}

				if (module != null)
				{
					logger.logToTerminal(
						logger.setTerminalBuilder().logLevel(LogLevel.d).logs(module.getModuleName() + "mode" + " " +
							"has " +
							"config").build());
					// Modules needing a logged-in user only have their config parked. logNewUser
					// or logUserLogin creates them later.
					if (!module.isUserLoginRequired())
					{
						module.initialize(configObj);
						modules.put(moduleName, module);
					}
					else
					{
						pendingModuleConfigs.put(moduleName, configObj);
					}
				}
			}
			logger.logToTerminal(
				logger.setBuilder().logType(rum).logLevel(LogLevel.w).methodName("modulesInitFormConfig").eTag(
					"install-call").currentState(SystemUtil.isNetWorkAvailable ? "online" : "offline").logs(String
					.format("Acme SDK version:%s Enabled modules: %s Pending modules: %s", CGSdk
						.getSdkVersion(), modules.keySet(), pendingModuleConfigs.keySet())).build());

			boolean pushOpen = LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "push_reback_open", false);
			// Reports the push-open event once through the FCM helper by reflection, then clears
			// the stored flag so the next launch does not report it again.
			if (pushOpen) {
				try {
					logger.logToTerminal(logger.setBuilder().logType(rum)
						.logLevel(LogLevel.d)
						.methodName("modulesInitFormConfig")
						.eTag("install-call").logs("pushOpen:" + pushOpen).build());

					ReflectionUtils.invokeInstanceMethod(
						"com.caltanix.sdk.caffeine.fcm.CGFcmHelper",
						"caffeinePushEventReport",
						new Class[]{String.class},
						new Object[]{"open"}
					);
					logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("push back open").build());

					LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "push_reback_open");
					LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "push_reback_open", false);
					LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "push_reback_open", false);
				} catch (Exception innerEx) {
					logger.logToTerminal(
						logger.setBuilder().logType(rum).logLevel(LogLevel.e)
							.methodName("modulesInitFormConfig")
							.eTag("sdk-exception")
							.logs(String.format("tag:%s,%s", tag, innerEx.getMessage())).build()
					);
				}
			}

			// A pro install clears sdkInstalled and drains queued jobs after onSuccess. The normal
			// path drains before onSuccess and then runs the production version check. Both paths
			// pass the current network state to the modules.
			if (isProInstall) {
				sdkInstalled = false;
				sdkProInstalled = true;
				VerificationUtils.FunctionSendToPc("result", "Success to Install Acme SDK", 1);
				listener.onSuccess();
				drainJobQueue();
				notifyNetworkState(SystemUtil.isNetWorkAvailable);
			} else if (!isSdkInstalled()) {
				sdkInstalled = true;
				sdkProInstalled = false;
				drainJobQueue();
				VerificationUtils.FunctionSendToPc("result", "Success to Install Acme SDK", 1);
				listener.onSuccess();
				notifyNetworkState(SystemUtil.isNetWorkAvailable);
				checkVersionConfig(config);
			}
		}
		catch (Exception e)
		{
			logger.logToTerminal(
				logger.setTerminalBuilder().logLevel(LogLevel.d).logs("The configuration document is not in a well " +
					"format.").build());
			e.printStackTrace();
			listener.onError(CGError.SdkNotInstall);
			logger.logToTerminal(
				logger.setTerminalBuilder().logLevel(LogLevel.d).logs("The configuration error" + e.getMessage())
					.build());
		}
	}

	/**
	 * Same module startup as startModules, but the finally block tells the modules about the login
	 * even when creating a module fails.
	 */
	private static void startModulesAfterLogin(String uid) {
		ContextUtils.startSession(uid);

		try {
			for (String moduleName : pendingModuleConfigs.keySet()) {
				BaseModule module = createModule(moduleName);
				module.initialize(pendingModuleConfigs.get(moduleName));
				modules.put(moduleName, module);
			}
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d)
				.logs("Enabled modules: " + modules.keySet())
				.build());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			modules.onUserLogin(uid);
		}
	}

	/**
	 * Handles the result of a network check. On loss it schedules a recheck in 5 * 60 * 1000 =
	 * 300000 ms and replays a pending install. On connect it does one of two things: a
	 * pro-installed SDK reloads the remote config and is promoted to a normal install through
	 * handleConfig(false), and otherwise a pending install is replayed. The external IP is then
	 * fetched. Modules hear the final state in every case.
	 */
	protected static void onNetworkChange(boolean connected) {
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("netWorkChange").build());
		if (!connected) {
			SystemUtil.isNetWorkAvailable = false;
			retryHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);

			if (pendingInstall) {
				pendingInstall = false;
				install(settings, installListener);
			}
		} else {
			SystemUtil.isNetWorkAvailable = true;

			if (connected && isSdkProInstalled()) {
				ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {

					@Override
					public void onError(CGError error) {
						logger.logToTerminal(logger.setTerminalBuilder()
							.logLevel(LogLevel.d)
							.logs("Failed to install Acme SDK, error: " + error.toJsonString())
							.build());
						offlineInstallListener.onError(error);
					}

					@Override
					public void onSuccess(JSONObject response) {
						handleConfig(response, offlineInstallListener, false);
					}

				});
			} else {
				if (pendingInstall) {
					pendingInstall = false;
					install(settings, installListener);
				}
			}
			// fetch exterior ip only when network connected
			fetchOutNetIp(ContextUtils.getCurrentActivity());
		}

		notifyNetworkState(connected);
	}

	/**
	 * Polls until the queue returns null. Jobs that queue more work during the drain run in the
	 * same loop, since the install flag is already set by then.
	 */
	private static void drainJobQueue() {
		Job job;
		while ((job = jobQueue.poll()) != null) {
			job.run();
		}
	}

	private static void notifyNetworkState(boolean connected) {
		modules.onNetworkChange(connected);
	}

	/**
	 * Passes the referrer intent to the modules, or queues it until the SDK is installed.
	 */
	public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onInstallReferrerReceiver()").build());
		runWhenInstalled(new Job() {
			@Override
			public void run() {
				modules.onInstallReferrerReceiver(context, intent);
			}
		});
	}

	/**
	 * Before storing the listener it replays one saved notification, kept under "<package>_push",
	 * and then deletes it so it is delivered only once. A current activity is required.
	 */
	public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
		Activity activity = ContextUtils.getCurrentActivity();
		String sp_tag = activity.getPackageName() + "_push";
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("read notification: " + sp_tag).build());
		String pushString = LocalStorageUtils.retrieve(activity, sp_tag, null);
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("read saved_push: " + pushString).build());
		if (pushString != null) {
			listener.onReceivePushNotification("google", false, pushString);
			LocalStorageUtils.wipe(activity, sp_tag);
		}
		pushNotificationListener = listener;
	}

	public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
		marketingListener = listener;
	}

	public static void registerRequestPermissionListener(OnRequestPermissionListener listener)
	{
		requestPermissionListener = listener;
	}

	/**
	 * Builds the result map by index, pairing each permission with its grant result. If a
	 * permission is repeated, the later value wins. Other request codes, or having no listener,
	 * are ignored.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == PermissionUtil.REQUEST_CODE && requestPermissionListener != null)
		{
			HashMap<String, Integer> results = new HashMap<String, Integer>();
			for (int i = 0; i < permissions.length; i++)
			{
				results.put(permissions[i], grantResults[i]);
			}
			requestPermissionListener.onRequestPermissionResult(results);
		}
	}


	/**
	 * Below API 23, or with a target SDK under 23, the list is not stored, because runtime
	 * permissions do not apply there.
	 */
	public static void setExtraPermission(Context context, ArrayList<String> permissions)
	{
		if (Build.VERSION.SDK_INT < 23 || context.getApplicationInfo().targetSdkVersion < 23)
		{
			logger.logToTerminal(logger.setTerminalBuilder()
				.logLevel(LogLevel.d)
				.logs("requestExtraPermission system version or targetsdkversion low 23")
				.build());
			return;
		}
		extraPermissions = permissions;
	}

	/**
	 * Finds the string resource "fp_versionInfo" by name. When it is missing, the identifier is 0
	 * and getString throws, so null is returned.
	 */
	public static String getVersionInfo(Context context)
	{
		try
		{
			int identifier = context.getResources().getIdentifier("fp_versionInfo", "string", context.getPackageName());
			return context.getString(identifier);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String getSdkName()
	{
		return "Acme SDK for Android";
	}

	private static void endSession()
	{
		modules.onUserLogout();

		ContextUtils.endSession();
	}

	@Deprecated
	public static void endGameServer()
	{
		logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("endGameServer").build());
	}

	/**
	 * A module counts as enabled only after either install flag is set. That holds even when the
	 * module is already in the map, such as a module added by startModules before install
	 * finished.
	 */
	public static boolean isModuleEnabled(String moduleName)
	{
		return (isSdkInstalled() || isSdkProInstalled()) && modules.containsKey(moduleName);
	}

	public static boolean isModuleHelperEnabled(String moduleName, String helperName)
	{
		if ((isSdkInstalled() || isSdkProInstalled()) && modules.containsKey(moduleName))
		{
			return modules.get(moduleName).isHelperEnabled(helperName);
		}

		return false;
	}

	public static String getGameLanguageCode()
	{
		return gameLanguageCode;
	}

	public static String getSdkVersion()
	{
		if (!TextUtils.isEmpty(unityVersion)) {
			return String.format("U%s-N%s", unityVersion, "4.0.14.0");
		}
		return "4.0.14.0";
	}

	/**
	 * Starts RUM and the tga helper from ddCommon.json before install runs. It overwrites
	 * metaEnvironment and unityVersion from metadata. A cached "config_set" in local storage takes
	 * priority over the bundled values. Any exception, including an empty asset, is logged and
	 * leaves these services uninitialized without affecting install.
	 */
	private static void initRumAndTga() {
		try {
			Activity cgActivity = ContextUtils.getCurrentActivity();
			String bundleId = cgActivity.getPackageName();
			ApplicationInfo appInfo = cgActivity.getPackageManager().getApplicationInfo(bundleId, PackageManager.GET_META_DATA);
			boolean isOnline = appInfo.metaData.getBoolean("dd_sdk_environment_production");
			metaEnvironment = isOnline ? "production" : "sandbox";
			unityVersion = appInfo.metaData.getString("dd_sdk_unity_version");

			// ddCommon 配置文件解析
			String ddCommonString;
			try (InputStream inputStream = cgActivity.getAssets().open("ddCommon.json")) {
				ddCommonString = LibIOUtils.toString(inputStream, "UTF-8");
			}
			if (TextUtils.isEmpty(ddCommonString)) {
				throw new IllegalAccessException("[acme] exception: ddCommon.json is not exist");
			}

			// step 1, read data from SharedPreferences
			String configSetLocalCache = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(),
				"config_set", null);

			// step 2, check if rum exists in file
			JSONObject ddCommonConfig = new JSONObject(ddCommonString);
			if (ddCommonConfig.has("rum")) {
				String rumString = ddCommonConfig.getString("rum");

				// step 3, check if rum exists in SharedPreferences,
				// then override rum fetched from ddCommon.json
				boolean hasRumCache = false;
				// A cached rum entry is plain JSON and is used as it is. The bundled rum entry is
				// an object keyed by environment whose values are AES-encrypted with the
				// package-derived key, so it is decrypted only when there is no cached entry.
				if (!TextUtils.isEmpty(configSetLocalCache)) {
					JSONObject configSetLocalCacheObj = new JSONObject(configSetLocalCache);
					if (configSetLocalCacheObj.has("rum")) {
						hasRumCache = true;
						rumString = configSetLocalCacheObj.getString("rum");
						CGRum.getInstance().initialize(new JSONObject(rumString));
					}
				}

				// step 4, deal with rum string
				if (!TextUtils.isEmpty(rumString)) {
					if (!hasRumCache) {
						JSONObject rumObject = new JSONObject(rumString);
						rumString = rumObject.getString(metaEnvironment);
						rumString = DeviceUtils.decryptAES(rumString,
							String.format("%s..", bundleId));
						CGRum.getInstance().initialize(new JSONObject(rumString));
					}
				} else {
					logger.logToTerminal(logger.setTerminalBuilder()
						.logLevel(LogLevel.e)
						.logs("rumConfig is null")
						.build());
				}
			} // end of if (ddCommonConfig.has("rum"))

			if (ddCommonConfig.has("tga")) {
				String tgaString = ddCommonConfig.getString("tga");

				// step 5, check if tga(marketing) exists in SharedPreferences,
				// then override tga(marketing) fetched from ddCommon.json
				boolean hasTgaCache = false;
				if (!TextUtils.isEmpty(configSetLocalCache)) {
					JSONObject configSetLocalCacheObj = new JSONObject(configSetLocalCache);
					if (configSetLocalCacheObj.has("marketing")) {
						JSONObject marketingObj = configSetLocalCacheObj.getJSONObject("marketing");

						// The cached marketing section counts only when its adapters text contains
						// the quoted name "thinkinggame". Its thinkinggame value is then used
						// without decryption.
						if (marketingObj.has("adapters")
							&& marketingObj.getString("adapters").contains("\"thinkinggame\"")
						) {
							hasTgaCache = true;
							tgaString = marketingObj.getString("thinkinggame");
						}
					}
				}

				// step 6, deal with tga(marketing) string
				if (!TextUtils.isEmpty(tgaString)) {
					// Only the bundled tga string is encrypted. The helper is initialized by
					// reflection with the parsed JSON.
					if (!hasTgaCache) {
						tgaString = DeviceUtils.decryptAES(tgaString,
							String.format("%s..", bundleId));
					}

					logger.logToTerminal(logger.setTerminalBuilder()
						.logLevel(LogLevel.e)
						.logs(LogUtil.getJsonFormate(tgaString, "tgaString is :"))
						.build());

					ReflectionUtils.invokeInstanceMethod(
						"com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper",
						"initialize",
						new Class[]{ JSONObject.class },
						new Object[]{ new JSONObject(tgaString) }
					);

				} else {
					logger.logToTerminal(logger.setTerminalBuilder()
						.logLevel(LogLevel.e)
						.logs("tgaConfig is null")
						.build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.logToTerminal(logger.setTerminalBuilder()
				.logLevel(LogLevel.e)
				.logs("RUM install exception:" + e.getMessage())
				.build());
		}
	}

	public static void logPayment(String productId, String orderId, String throughCargo,
		JSONObject paymentData, JSONObject failureData) {
		trackPayment(productId, orderId, throughCargo, paymentData, failureData);
	}

	/**
	 * loginSocial, socialUserUpdate and traceData forward to all enabled modules with no install
	 * check.
	 */
	public static void loginSocial(String type, CGCallback callback) {
		if (modules != null) {
			modules.loginSocial(type, callback);
		}
	}

	public static void socialUserUpdate(String type, CGCallback callback) {
		if (modules != null) {
			modules.socialUserUpdate(type, callback);
		}
	}

	public static void traceData(String eventname, JSONObject data, int channelType) {
		if (modules != null) {
			modules.traceData(eventname, data, channelType);
		}
	}

	/**
	 * Sends the device info map to the device-level endpoint for the given game name. A parsed
	 * response goes to onQuerySuccess. A JSONException while logging or in the listener, or a
	 * request error, ends in onQueryFail.
	 */
	public static void queryDeviceLevel(String gameName, DeviceInfo deviceInfo, final DeviceUtils.OnQueryDeviceLevel listener) {
		String url = String.format("https://devcenter.example/api/devices/%s", gameName);
		NetworkUtils.add(new CGJsonCommonRequest(url, deviceInfo.toMap(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					LogUtil.terminal(LogUtil.LogType.d, null, tag,
						"CGJsonCommonRequest jsonObject:" + response.toString(4));
					listener.onQuerySuccess(response);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onQueryFail();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.fillInStackTrace();
				NetworkResponse networkResponse = volleyError.networkResponse;
				LogUtil.terminal(LogUtil.LogType.d, null, tag, "CGJsonCommonRequest onErrorResponse:"
					+ (networkResponse != null ? networkResponse.statusCode : "networkResponse null"));
				listener.onQueryFail();
			}
		}));
	}

	public static OnReceivePushNotificationListener getNotificationListener() {
		return pushNotificationListener;
	}

	public static OnReceiveMarketingMessageListener getMarketingListener() {
		return marketingListener;
	}

	/**
	 * These getters and setters hand over the list object itself. A caller that changes the list
	 * also changes the SDK's copy.
	 */
	public static List<String> getSocialBindList() {
		return socialBindList;
	}

	public static void setSocialBindList(List<String> socialBindList) {
		CGSdk.socialBindList = socialBindList;
	}

	public static void setTypeList(List<String> typeList) {
		CGSdk.socialTypeList = typeList;
	}

	public static List<String> getSocialTypeList() {
		return socialTypeList;
	}

	/**
	 * Lifecycle hooks for the launch activity only. Every callback returns early for other
	 * activities, or while launchActivityName is empty. Module notifications go through
	 * runWhenInstalled, so early events wait in the queue.
	 */
	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		@ApiAnnotation(clazz = "CGSdk")
		public void onActivityStarted(Activity activity) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityStarted()").build());
			if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityResumed()：return").build());
				return;
			}

			// Each start of the launch activity marks the app foreground and creates a fresh
			// session id before the modules are told.
			foreground = true;

			ContextUtils.createSessionId();
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("CGSdk onStart intent action =  " + activity.getIntent().getAction()).build());
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onStart();
				}
			});
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityCreated()").build());
		}

		@Override
		@ApiAnnotation(clazz = "CGSdk")
		public void onActivityPaused(Activity activity) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityPaused()").build());
			if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityPaused()：return").build());
				return;
			}
			ContextUtils.setIsAppInForeground(false);
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onPause();
				}
			});
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivitySaveInstanceState()").build());
		}

		@Override
		@ApiAnnotation(clazz = "CGSdk")
		public void onActivityResumed(Activity activity) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityResumed()").build());
			if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityResumed()：return").build());
				return;
			}
			// Marks the app foreground and runs ConfigUtils.handleCalibrate before the modules'
			// onResume.
			ContextUtils.setIsAppInForeground(true);
			ConfigUtils.handleCalibrate();
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onResume();
				}
			});
		}

		@Override
		@ApiAnnotation(clazz = "CGSdk")
		public void onActivityStopped(Activity activity) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityStopped()：" + (activity != null ? activity.getClass().getName() : "null")).build());
			if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityStopped()：return").build());
				return;
			}
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onStop()").build());
			// The session id is cleared inside the queued job, so before install it stays set
			// until the queue drains.
			foreground = false;
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onStop();
					ContextUtils.clearSessionId();
				}
			});
		}

		@Override
		@ApiAnnotation(clazz = "CGSdk")
		public void onActivityDestroyed(Activity activity) {
			logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityDestroyed()：" + (activity != null ? activity.getClass().getName() : "null")).build());
			if (TextUtils.isEmpty(launchActivityName) || !launchActivityName.equals(activity.getClass().getName())) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onActivityDestroyed()：return").build());
				return;
			}
			// Dumps and clears the collected API log, notifies the modules, and then undoes what
			// initActivity set up. It unregisters the receiver, ignoring a receiver that is not
			// registered, clears the current activity so onCreate can set up again, drops both
			// listeners, unregisters these callbacks and cancels any pending network recheck.
			JSONObject jsonObject = LogUtil.getLogMap();
			if (jsonObject != null) {
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("send api process test broadcast apiTestPrint mapcount123:" + jsonObject.length()).build());
				logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("apiTestPrint:" + jsonObject.toString()).build());
				LogUtil.clearLogSet();
			}
			runWhenInstalled(new Job() {
				@Override
				public void run() {
					modules.onDestroy();
				}
			});
			try {
				if (networkCallback != null) {
					activity.getApplication().unregisterReceiver(networkCallback);
				}
			} catch (Exception e) {
			}
			ContextUtils.setCurrentActivity(null);
			pushNotificationListener = null;
			marketingListener = null;

			activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			if (retryHandler != null && retryHandler.hasMessages(0)) {
				retryHandler.removeMessages(0);
			}
		}

	};

	public static String getMetaEnvironment()
	{
		return metaEnvironment;
	}


	/**
	 * Shows a warning dialog on the current activity. The click listener only logs, so the dialog
	 * does not change SDK behaviour.
	 */
	private static void showVersionAlert(String msg)
	{
        String message = "[acme] " + msg +
            " current version is under development. please contact the platform group to modify the status" +
            " after the test is passed.";
        SuperDialog.onDialogClickListener listener = new SuperDialog.onDialogClickListener() {
            @Override
            public void click(boolean yes, int requestCode) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("onDialogClickListener click cancel.").build());
            }
        };
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(LogLevel.d).logs("Acme SDK " +
            "showVersionAlter!!!! ").build());
        SuperDialog dialog = new SuperDialog(ContextUtils.getCurrentActivity());
        dialog.setTitle("warning").setContent(message).setListener(listener).show();
	}

	public static boolean isSdkInstalled() {
		return sdkInstalled;
	}

	public static boolean isSdkProInstalled() {
		return sdkProInstalled;
	}

	/**
	 * Calls a method on an enabled module by reflection. The API name must have exactly one dot:
	 * "Bi.trace" becomes module "bi" and method "trace", while "a.b.c" is rejected. Null is
	 * returned for a bad name, a disabled module or a failed call, so callers cannot tell null
	 * results apart.
	 */
	public static Object callApi(String apiName, Class<?> [] argTypes, Object...args) {
		String [] tuple = apiName.split("\\.");
		if (tuple == null || tuple.length != 2) {
			logger.logToTerminal(
				logger.setTerminalBuilder().logLevel(LogLevel.d).logs("Error in callApi(), invalid api name: "
					+ tuple).build());
			return null;
		}

		String managerName = tuple[0].toLowerCase();
		String apiMethodName = tuple[1];
		if (!isModuleEnabled(managerName)) {
			logger.logToTerminal(
				logger.setTerminalBuilder().logLevel(LogLevel.d).logs("Error in callApi(), module not enabled" +
					": " + managerName).build());
			return null;
		}

		try {
			BaseModule module = modules.get(managerName);
			return ReflectionUtils.invokeInstanceMethod(module, apiMethodName, argTypes, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same lookup as the other callApi. The method must take (Bundle, CGCallback). Success returns
	 * early, and every other path reaches callback.onError with ReflectionError, so callback must
	 * not be null.
	 */
	public static void callApi(final String apiName, final Bundle data, final CGCallback callback) {
		String[] tuple = apiName.split("\\.");
		if (tuple == null || tuple.length != 2) {
			logger.logToTerminal(
				logger.setTerminalBuilder().logLevel(LogLevel.d).logs("Error in callApi(), invalid api name: "
					+ tuple).build());
		} else {
			String managerName = tuple[0].toLowerCase();
			String apiMethodName = tuple[1];

			if (!isModuleEnabled(managerName)) {
				logger.logToTerminal(
					logger.setTerminalBuilder().logLevel(LogLevel.d).logs("Error in callApi(), module not " +
						"enabled: " + managerName).build());
			} else {
				try {
					BaseModule manager = modules.get(managerName);
					ReflectionUtils.invokeInstanceMethod(
						manager,
						apiMethodName,
						new Class<?>[]{Bundle.class, CGCallback.class},
						new Object[]{data, callback}
					);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		callback.onError(CGError.ReflectionError);
	}
}
