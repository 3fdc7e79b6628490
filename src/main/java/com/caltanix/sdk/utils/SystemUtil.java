/*
 * Static helpers that read device and app state, mostly through the activity returned by
 * ContextUtils.getCurrentActivity() or a passed Context. They cover network kind and connectivity,
 * carrier, battery, volume, screen size and brightness, headphones, a root check, a TCP
 * reachability probe and the WebView user agent. When there is no activity, most methods return a
 * fallback: -1, null, false, an empty string or "UNKNOWN". Shared static state comes in pairs.
 * saveApkOpenTime fills apkOpenTime and mServerTime, which getAppLiveTime and isObtainServerTs
 * read. setCarryName fills carry for getCarryName. getWebAgent and saveWebAgent share the
 * "web_agent" entry in LocalStorageUtils, so whichever runs first fills the cache for the other.
 */
package com.caltanix.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * check network、get screen display etc
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SystemUtil {
    // Used as the tag for mLogUtil and for the hideBottomUIMenu log line.
    private static String TAG = SystemUtil.class.getSimpleName();

    // Codes returned by getNetworkState; NETWORN_MOBILE means a connected mobile network whose
    // subtype maps to none of 2G, 3G or 4G.
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_2G = 2;
    public static final int NETWORN_3G = 3;
    public static final int NETWORN_4G = 4;
    public static final int NETWORN_MOBILE = 5;

    // Monotonic clock reading (SystemClock.elapsedRealtime) taken when saveApkOpenTime ran, paired
    // with the timestamp saved in mServerTime at the same moment.
    private static long apkOpenTime;
    private static long mServerTime;
    // Created in the static initializer below, so it exists before any method that logs through it
    // can run.
    private static CGLogUtil mLogUtil;
    // Holds only what setCarryName last stored; getCarrierName does not write it.
    private static String carry;

    static {
        mLogUtil = new CGLogUtil("utils", TAG);
    }

    // Returns the public flag below, not a live query; it reports whatever code last assigned, and
    // starts as true.
    public static boolean isNetworkConnected() {
        return isNetWorkAvailable;
    }

    public static boolean isNetWorkAvailable = true;

    // Extrapolates the saved timestamp by the elapsed-realtime delta, so wall-clock changes on the
    // device do not shift it. Example: saveApkOpenTime(1_000_000) runs at elapsedRealtime 5_000;
    // at elapsedRealtime 8_000 this returns 1_000_000 + 3_000 = 1_003_000. Until a positive time
    // is saved, it falls back to the device clock.
    public static long getAppLiveTime() {
        long now = SystemClock.elapsedRealtime();
        if (mServerTime <= 0) {
            return System.currentTimeMillis();
        } else {
            return (mServerTime + (now - apkOpenTime));
        }
    }

    // Returns a battery percentage, or -1 without an activity. From API 21 it reads the capacity
    // property directly. Older devices read the sticky ACTION_BATTERY_CHANGED broadcast; a null
    // receiver only fetches that intent and registers nothing.
    public static int getBatteryStatus(){
        int battery = -1;
        Activity activity = ContextUtils.getCurrentActivity();
        if ( activity == null ) return battery;

        BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }else{
            Intent intent = activity.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent != null ? intent.getIntExtra(
                    BatteryManager.EXTRA_LEVEL, -1) : -1;
            int total = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            // The double cast keeps the division from truncating to 0 in integer arithmetic.
            // Example: level 3 and scale 5 give 0.6 * 100 = 60.
            battery = (int) ((((double) level) / total) * 100);
        }
        return battery;
    }

    public static String getBootTime(){
        // Nanoseconds since boot, sleep included, divided by 1_000_000 to give milliseconds.
        // Example: 3_600_000_000_000 ns becomes "3600000". This is an uptime, not a wall-clock
        // moment.
        long bootTime = SystemClock.elapsedRealtimeNanos()/(1000*1000);

        return String.valueOf(bootTime);
    }

    // Returns the operator name only while the active network is mobile; it returns null for a
    // null context, for no active network, or for Wi-Fi and other types.
    public static String getCarrierName(Context context) {
        if (null == context) {
            return null;
        } else {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();

            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getNetworkOperatorName();
            } else {
                return null;
            }
        }
    }

    public static String getCarryName() {
        return carry;
    }

    // Turns a TelephonyManager network-type constant into a display label for getNetworkType; any
    // constant not listed gives "UNKNOWN".
    private static String getCurrentTelephonyNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVD0 rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVD0 rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVD0 rev. B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    // Returns the stream's current index in AudioManager's own range for that stream, or -1 when
    // no activity or AudioManager is available.
    public static int getCurrentVolume(int streamType) {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null) return -1;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            return audioManager.getStreamVolume(streamType);
        }
        return -1;
    }

    // Returns {widthPixels, heightPixels} of the default display, or null without an activity. If
    // the window manager or display is missing, it returns the fields of the unfilled
    // DisplayMetrics.
    public static int[] getDisplay() {
        DisplayMetrics dm;
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null) return null;
        dm = new DisplayMetrics();

        WindowManager windowManager = activity.getWindowManager();
        if ( windowManager != null && windowManager.getDefaultDisplay() != null ) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    // Reads filesDir/crash/<name> in 1024-byte chunks and returns its text. An empty name gives
    // null. Having no activity or no such file gives an empty string, because the exception is
    // caught and the buffer stays empty.
    public static String getFileContent(String name) {
        if (TextUtils.isEmpty(name)) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("error :file path is empty").build());
            return null;
        }

        Context context = ContextUtils.getCurrentActivity();
        StringBuffer buffer = new StringBuffer();
        if (null != context) {
            FileInputStream inputStream = null;
            try {
                File file = new File(context.getFilesDir().getAbsolutePath() + "/crash/" + name);
                byte[] bytes = new byte[1024];
                inputStream = new FileInputStream(file);
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    buffer.append(new String(bytes, 0, len));
                }
                // Reached only after the whole file was read without an exception, so each crash
                // file is handed out once, and a failed read leaves it on disk.
                file.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return buffer.toString();
    }

    // Returns the app's first-install time in epoch milliseconds, or 0 when the package lookup
    // throws NameNotFoundException. A null context throws.
    public static long getFirstInstallTime(Context context) {
        long installTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
            getTimeFromTs(installTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installTime;
    }

    // Maps the SDK language enum to a locale string. A constant without a case gives null, and a
    // null argument throws NullPointerException at the switch. "in" is the legacy code that
    // java.util.Locale uses for Indonesian.
    public static String getLanguageCode(CGSdk.CGLanguage language) {
        String languageCode = null;
        switch (language) {
            case SimplifiedChinese:
                languageCode = "zh_CN";
                break;
            case TraditionalChinese:
                languageCode = "zh_TW";
                break;
            case English:
                languageCode = "en";
                break;
            case Japanese:
                languageCode = "ja";
                break;
            case Korean:
                languageCode = "ko";
                break;
            case French:
                languageCode = "fr";
                break;
            case German:
                languageCode = "de";
                break;
            case Spanish:
                languageCode = "es";
                break;
            case Portuguese:
                languageCode = "pt";
                break;
            case Russian:
                languageCode = "ru";
                break;
            case Indonesian:
                languageCode = "in";
                break;
            case Italian:
                languageCode = "it";
                break;
            case Thai:
                languageCode = "th";
                break;
            case Turkish:
                languageCode = "tr";
                break;
            case Norwegian:
                languageCode = "nb";
                break;
            case Arabic:
                languageCode = "ar";
                break;
            case Polish:
                languageCode = "pl";
                break;
            case Swedish:
                languageCode = "sv";
                break;
            case Dutch:
                languageCode = "nl";
                break;
        }
        return languageCode;
    }

    // Queries MAIN/LAUNCHER activities limited to this package and returns the class name of the
    // first match, or null when none resolves.
    public static String getLaunchActivityName(Activity activity) {
        final PackageManager pm = activity.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setPackage(activity.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launchIntent, 0);
        ResolveInfo info = apps.isEmpty() ? null : apps.iterator().next();
        if (info != null) {
            return info.activityInfo.name;
        }
        return null;
    }

    // Wi-Fi is checked first, so a connected or connecting Wi-Fi network wins even when the active
    // network is mobile. Mobile generation comes from the active network's subtype, while the
    // connected check and the subtype-name fallback use the mobile NetworkInfo. With no active,
    // available network the result is NETWORN_NONE.
    public static int getNetworkState(Context c) {
        if (c == null)
            return NETWORN_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return NETWORN_NONE;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                NetworkInfo.State state = wifi.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        return NETWORN_WIFI;
                    }
                }
            }
            NetworkInfo mobile = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                NetworkInfo.State state = mobile.getState();
                String subTypeName = mobile.getSubtypeName();

                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return NETWORN_3G;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return NETWORN_2G;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return NETWORN_4G;

                            default:
                                // Handles subtypes outside the lists above. A subtype name such as
                                // "WCDMA" still counts as 3G; any other name gives NETWORN_MOBILE.
                                if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                    return NETWORN_3G;
                                } else {
                                    return NETWORN_MOBILE;
                                }
                        }
                    }
                }
            }
        }
        return NETWORN_NONE;
    }

    // Returns a connection label. "UNKNOWN" means a null context, and "NONE" means no active
    // network. Non-mobile types are named by the switch, mobile ones by
    // getCurrentTelephonyNetworkType, and any other type falls through to "UNKNOWN".
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return "NONE";
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";

            case ConnectivityManager.TYPE_WIMAX:
                return "WIMAX";

            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";

            case ConnectivityManager.TYPE_DUMMY:
                return "DUMMY";

            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";

            case ConnectivityManager.TYPE_VPN:
                return "VPN";
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Any exception from the telephony query, for example a permission denial, is turned
            // into "UNKNOWN" instead of propagating.
            try {
                int networkType = telephonyManager.getNetworkType();
                return getCurrentTelephonyNetworkType(networkType);
            } catch (Exception e) {
                e.printStackTrace();
                return "UNKNOWN";
            }

        }

        return "UNKNOWN";
    }

    // Returns the raw SCREEN_BRIGHTNESS system setting, -1 without an activity, or 0 if the
    // setting is not found.
    public static int getScreenBrightness() {
        int brightness = 0;
        Activity activity = ContextUtils.getCurrentActivity();
        if (null == activity) return -1;
        try {
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    // Formats epoch milliseconds in the default time zone; for example, 0 gives "1970-01-01
    // 00:00:00" when that zone is UTC. A new formatter per call avoids sharing SimpleDateFormat,
    // which is not thread-safe.
    public static String getTimeFromTs(long Ts) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(Ts);
    }

    // Returns the cached user agent, or builds one from a WebView created on the UI thread as
    // WebView requires. The calling thread blocks on the latch until that runnable finishes.
    // Called on the UI thread, runOnUiThread runs the runnable at once, so the latch is already
    // released before await. The result is then cached under "web_agent".
    public static String getWebAgent() {
        final Activity activity = ContextUtils.getCurrentActivity();
        if (null == activity) return null;

        final String[] agent = new String[1];
        agent[0] = LocalStorageUtils.retrieve(activity, "web_agent", null);
        if (agent[0] == null) {
            final CountDownLatch read = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agent[0] = new WebView(activity).getSettings().getUserAgentString();
                    read.countDown();
                }
            });
            try {
                read.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LocalStorageUtils.save(activity, "web_agent", agent[0]);
        }
        return agent[0];
    }

    // API 12–18 only hides the navigation bar, which reappears on the next touch. From API 19,
    // immersive-sticky mode with the layout flags lets content sit behind the hidden bars, and a
    // swipe shows them only briefly. API 11 and lower change nothing. It touches the window's
    // views, so it belongs on the UI thread.
    public static void hideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键，并且全屏
        if (activity == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "hideBottomUIMenu fail: activity ==null");
            return;
        }
        final Window window = activity.getWindow();
        int ver = Build.VERSION.SDK_INT;
        if (ver > Build.VERSION_CODES.HONEYCOMB && ver < Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (ver >= Build.VERSION_CODES.KITKAT) {
            // hide navigation bar in immersive sticky mode
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    // True when the package manager finds the package. With no current activity, the
    // NullPointerException is swallowed and the result is false, the same as for an unknown
    // package.
    public static boolean isAppInstall(String packageName) {
        PackageInfo packageInfo = null;
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                    .logs("packageInfo:" + packageInfo.packageName).build());
        } catch (PackageManager.NameNotFoundException e) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("packageInfo is not").build());
        } catch (NullPointerException e) {
        }

        return packageInfo != null;
    }

    // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, such as AC, USB or wireless,
    // so any source counts as charging.
    public static boolean isCharging() {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null) return false;
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        return plugged != 0;
    }

    // Before API 23 it uses the deprecated AudioManager route checks. From API 23 it scans output
    // devices for a wired headset or headphones or Bluetooth A2DP/SCO. @TargetApi only silences
    // lint for getDevices, which the version check already guards.
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isEarphonePlugin() {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null)
            return false;

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null)
            return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @SuppressWarnings("deprecation")
            boolean isEarPhonePlugin = audioManager.isWiredHeadsetOn() ||
                    audioManager.isBluetoothScoOn() ||
                    audioManager.isBluetoothA2dpOn();
            return isEarPhonePlugin;
        } else {

            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
            return false;
        }
    }

    // Runs "ls -l" on the path and inspects index 3 of the first output line, the owner-execute
    // slot of the permission string. Example: "-rwsr-xr-x" has 's' there and counts as executable.
    // The process is destroyed in finally whether or not reading succeeded.
    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(line).build());
            if (line != null && line.length() >= 4) {
                char flag = line.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    public static boolean isObtainServerTs() {
        return mServerTime > 0;
    }

    // True when su exists and is executable in /system/bin; /system/xbin is checked only if that
    // first location fails.
    public static boolean isRoot() {
        boolean rootExist = false;

        if ((!new File("/system/bin/su").exists()) || (!isExecutable("/system/bin/su"))) {
            if ((!new File("/system/xbin/su").exists()) || (!isExecutable("/system/xbin/su"))) {
                rootExist = false;
            } else {
                rootExist = true;
            }
        } else {
            rootExist = true;
        }

        return rootExist;
    }

    // A TCP connect to port 443 with a 3500 ms timeout, not an ICMP ping. It runs on a new thread,
    // and the callback fires on that worker thread, not the UI thread. Host resolution happens in
    // the InetSocketAddress constructor, outside the timeout, and an unresolved host makes connect
    // throw, which reports false.
    public static void ping(final pingCallBack callback, final String target_name) {
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(target_name, 443), 3500);
                    result = true;
                } catch(IOException e) {
                    result = false;
                }

                callback.connect(result);
            }
        });
        thread.start();

    }

    // Both values are stored together so getAppLiveTime can pair the timestamp with the moment it
    // was received. Saving 0 or a negative time keeps getAppLiveTime on the device clock.
    public static void saveApkOpenTime(long time) {
        apkOpenTime = SystemClock.elapsedRealtime();
        mServerTime = time;
    }

    /**
     * save the web-agent for web view usage
     */
    public static void saveWebAgent() {
        // Writes only when nothing is cached yet. The WebView is created on the calling thread, so
        // this must run on the UI thread.
        Activity activity = ContextUtils.getCurrentActivity();

        if (LocalStorageUtils.retrieve(activity, "web_agent", null) == null) {
            LocalStorageUtils.save(activity, "web_agent", new WebView(activity).getSettings().getUserAgentString());
        }
    }

    public static void setCarryName(String carryName) {
        carry = carryName;
    }

    // Receives exactly one result per ping call, on the worker thread: true if the socket
    // connected.
    public interface pingCallBack{
        void connect(boolean result);
    }
}
