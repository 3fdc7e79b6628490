package com.caltanix.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * DeviceUtils
 * Device and application information, digests and the SDK cipher.
 */
public class DeviceUtils implements Proguard {

    private static final String LOG_TAG = DeviceUtils.class.getSimpleName();

    private static CGLogUtil mLogUtil = new CGLogUtil("utils", LOG_TAG);

    /**
     * Request code of the notification settings screen; CGSdk.onActivityResult reports the
     * notification authorization status when it comes back.
     */
    private static final int REQUEST_CODE_NOTIFICATION_SETTING = 11334;

    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static final String INVALID_MAC_ADDRESS = "02:00:00:00:00:00";

    private static String gameVersionName = null;
    private static Integer gameVersionCode = null;

    public interface OnQueryDeviceLevel extends Proguard {
        void onQuerySuccess(JSONObject response);

        void onQueryFail();
    }

    /**
     * Decrypts an SDK cipher: AES/ECB/PKCS5Padding with the MD5 digest of the UTF-8 key as the
     * AES key; the cipher text is Base64 and the plain text UTF-8.
     */
    public static String decryptAES(String cipherText, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (cipherText == null || key == null) {
            throw new InvalidKeyException("cipher text or key is null");
        }
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }

    /**
     * @return the lower-case hex HMAC-SHA256 of data under key (both UTF-8)
     */
    public static String encryptHmacSha256(String data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("key is null");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        return toHex(digest);
    }

    /**
     * @return the lower-case hex MD5 (32 characters) of the UTF-8 text, or null for null
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            logError("md5 failed: " + e);
            return null;
        }
    }

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return Settings.Secure.ANDROID_ID, "" when the device has none, null without a context
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * @return a random UUID created on first use and kept in the SDK preferences
     */
    public static synchronized String getUuid(Context context) {
        if (context == null) {
            return null;
        }
        String uuid = LocalStorageUtils.retrieve(context, KEY_DEVICE_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = createUuid();
            LocalStorageUtils.save(context, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static synchronized String getGameVersionName(Context context) {
        if (gameVersionName == null) {
            loadGameVersionInfo(context);
        }
        return gameVersionName;
    }

    public static synchronized int getGameVersionCode(Context context) {
        if (gameVersionCode == null) {
            loadGameVersionInfo(context);
        }
        return gameVersionCode == null ? 0 : gameVersionCode;
    }

    /**
     * Forgets the cached game version; the next getter reads it again.
     */
    public static synchronized void resetGameVersionInfo(Context context) {
        gameVersionName = null;
        gameVersionCode = null;
    }

    @SuppressWarnings("deprecation")
    private static void loadGameVersionInfo(Context context) {
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            gameVersionName = info.versionName;
            gameVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError("game version not found: " + e);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager == null || manager.areNotificationsEnabled();
        }
        return true;
    }

    /**
     * Opens the app's notification settings with request code {@link #REQUEST_CODE_NOTIFICATION_SETTING}.
     */
    public static void gotoNotificationSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SETTING);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(appDetailsIntent(activity), REQUEST_CODE_NOTIFICATION_SETTING);
            } catch (ActivityNotFoundException e2) {
                logError("no notification settings screen: " + e2);
            }
        }
    }

    public static void openSystemSettingsHome(Activity activity) {
        startSettings(activity, new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openSystemSettingsStorage(Activity activity) {
        startSettings(activity, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }

    public static void openSystemSettingsApp(Activity activity) {
        if (activity == null) {
            return;
        }
        startSettings(activity, appDetailsIntent(activity));
    }

    private static Intent appDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static void startSettings(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("settings screen not found: " + e);
        }
    }

    /**
     * @return the total RAM in bytes
     */
    public static String getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return String.valueOf(info == null ? 0 : info.totalMem);
    }

    /**
     * @return the available RAM in bytes
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return String.valueOf(info == null ? 0 : info.availMem);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) {
        return (locale == null ? Locale.getDefault() : locale).getLanguage();
    }

    public static String getCountry(Locale locale) {
        return (locale == null ? Locale.getDefault() : locale).getCountry();
    }

    /**
     * @return "tablet" for large and extra-large screens, otherwise "phone"
     */
    public static String getDeviceType(Context context) {
        Configuration configuration = context != null
                ? context.getResources().getConfiguration()
                : getConfiguration();
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * @param mask a Configuration.screenLayout mask (SCREENLAYOUT_SIZE_MASK)
     * @return "small", "normal", "large", "xlarge" or "undefined"
     */
    public static String getScreenSize(int mask) {
        switch (getConfiguration().screenLayout & mask) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * @param mask a Configuration.screenLayout mask (SCREENLAYOUT_LONG_MASK)
     * @return "long", "notlong" or "undefined"
     */
    public static String getScreenOrientation(int mask) {
        switch (getConfiguration().screenLayout & mask) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";
            case Configuration.SCREENLAYOUT_LONG_NO:
                return "notlong";
            default:
                return "undefined";
        }
    }

    private static Configuration getConfiguration() {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity != null) {
            return activity.getResources().getConfiguration();
        }
        return Resources.getSystem().getConfiguration();
    }

    /**
     * @return the screen density in dots per inch
     */
    public static String getScreenDensity(DisplayMetrics metrics) {
        return metrics == null ? "0" : String.valueOf(metrics.densityDpi);
    }

    public static String getDisplayWidth(DisplayMetrics metrics) {
        return metrics == null ? "0" : String.valueOf(metrics.widthPixels);
    }

    public static String getDisplayHeight(DisplayMetrics metrics) {
        return metrics == null ? "0" : String.valueOf(metrics.heightPixels);
    }

    /**
     * @param external true for the external storage, false for the internal one
     * @return the free bytes of that storage, 0 when it is unavailable
     */
    public static long getFreeDiskSpaceBytes(Context context, boolean external) {
        StatFs statFs = getStatFs(context, external);
        return statFs == null ? 0 : statFs.getAvailableBytes();
    }

    /**
     * @param external true for the external storage, false for the internal one
     * @return the size in bytes of that storage, 0 when it is unavailable
     */
    public static long getTotalDiskSpaceBytes(Context context, boolean external) {
        StatFs statFs = getStatFs(context, external);
        return statFs == null ? 0 : statFs.getTotalBytes();
    }

    private static StatFs getStatFs(Context context, boolean external) {
        try {
            File dir;
            if (external) {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return null;
                }
                dir = context != null ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            } else {
                dir = context != null ? context.getFilesDir() : Environment.getDataDirectory();
            }
            if (dir == null) {
                return null;
            }
            return new StatFs(dir.getPath());
        } catch (Exception e) {
            logError("storage stats unavailable: " + e);
            return null;
        }
    }

    /**
     * @return the Wi-Fi MAC address, or null when the system does not disclose it
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        if (context == null
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            if (TextUtils.isEmpty(mac) || INVALID_MAC_ADDRESS.equals(mac)) {
                return null;
            }
            return mac;
        } catch (Exception e) {
            logError("mac address unavailable: " + e);
            return null;
        }
    }

    /**
     * @return the current offset from UTC, e.g. "GMT+08:00"
     */
    public static String getCurrentTimeZone() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * @return the SHA-1 of the app's signing certificate as upper-case hex pairs separated by ':',
     * or null when it cannot be read
     */
    @SuppressWarnings("deprecation")
    public static String getSHA1Signature(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            logError("signature unavailable: " + e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    private static void logError(String message) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.w)
                .logs(message)
                .build());
    }
}
