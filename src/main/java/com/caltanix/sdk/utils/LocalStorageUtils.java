/*
 * Stores app settings as key/value pairs in SharedPreferences, and picks one of two preference
 * files on every call through getSPObject. Typed writes go through save, which dispatches on the
 * value's runtime type, and each typed read falls back to its default when the stored value has
 * another type. Higher-level helpers are built on these calls: a GUID that is created once and
 * then reused, a first-launch flag with its timestamp, and arbitrary objects stored as Base64 text
 * of their Java serialization.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 配置保存工具类
 */
public class LocalStorageUtils {

    private final static String FP_PREF_NAME = "com.funplus.sdk";
    private final static String CG_PREF_NAME = "com.cg.sdk";

    private final static String KEY_FIRST_LAUNCH = "first_launch";
    private final static String KEY_FIRST_LAUNCH_TS = "first_launch_ts";
    private final static String KEY_GUID = "guid";

    public final static String KEY_ACCOUNT_EMAIL = "account_email";
    public static final String KEY_ADJUST_ATTRIBUTION = "adjust_attribution";

    public final static String KEY_INSTALL_SOURCE = "install_source";
    public final static String KEY_INSTALL_SOURCE_NETWORK = "install_source_network";
    public final static String KEY_UID_CREATE_TS = "created_ts";

    public final static String KEY_VERSION_CODE = "version_code";
    public final static String KEY_VERSION_NAME = "version_name";

    /**
     * Only String, Long, Integer, Boolean and Float match a branch, so any other value (a Double,
     * or null) writes nothing, although commit still runs. commit writes synchronously and returns
     * only after the file is updated.
     */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSPObject(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);

        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);

        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);

        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    /**
     * A null context returns null rather than defaultValue, and only this reader checks for it. If
     * the key holds a non-string value, the ClassCastException is printed and defaultValue is
     * returned.
     */
    public static String retrieve(Context context, String key, String defaultValue) {
        if(context == null){
            return null;
        }
        SharedPreferences sharedPreference = getSPObject(context);
        try {
            return sharedPreference.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * The file named by FP_PREF_NAME is chosen only when the CG_PREF_NAME file has no non-empty
     * "session" string and the other file has one. For example, if the CG file has no "session"
     * and the other file has "session" = "abc", every read and write goes to the other file. The
     * choice is made again on each call, so once the CG file holds a non-empty session, all later
     * calls switch to it.
     */
    private static SharedPreferences getSPObject(Context context) {
        SharedPreferences spFunplus = context.getSharedPreferences(FP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences spCg = context.getSharedPreferences(CG_PREF_NAME, Context.MODE_PRIVATE);


        if (TextUtils.isEmpty(spCg.getString("session", null))
                && !TextUtils.isEmpty(spFunplus.getString("session", null))) {
            return spFunplus;
        }
        return spCg;
    }

    public static int retrieveInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreference = getSPObject(context);
        try {
            return sharedPreference.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long retrieveLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreference = getSPObject(context);
        try {
            return sharedPreference.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static float retrieveFloat(Context context, String key, float defaultValue) {
        SharedPreferences sharedPreference = getSPObject(context);
        try {
            return sharedPreference.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean retrieveBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreference = getSPObject(context);
        try {
            return sharedPreference.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;

    }

    /**
     * The key is removed only from whichever file getSPObject selects at the time of the call.
     */
    public static void wipe(Context context, String key) {
        SharedPreferences.Editor editor = getSPObject(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * A GUID is generated only when none is stored: the md5 of token when a token is given,
     * otherwise a fresh UUID. It is saved at once, so later calls return the stored value whatever
     * token they pass.
     */
    public static String retrieveOrCreateGuid(Context context, String token) {
        String guid = retrieve(context, KEY_GUID, null);
        if (guid == null) {
            if (token != null) {
                guid = DeviceUtils.md5(token);
            } else {
                guid = DeviceUtils.createUuid();
            }
            save(context, KEY_GUID, guid);
        }
        return guid;
    }

    /**
     * isFirstLaunch defaults to true while no flag is stored, so the first call writes the
     * timestamp and then clears the flag, and every later call writes nothing.
     */
    public static void saveFirstLaunchIfNeed(Context context) {
        if (isFirstLaunch(context)) {
            save(context, KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
            save(context, KEY_FIRST_LAUNCH, false);
        }
    }

    public static boolean isFirstLaunch(Context context) {
        return retrieveBoolean(context, KEY_FIRST_LAUNCH, true);
    }

    /**
     * Returns 0 until saveFirstLaunchIfNeed has recorded a timestamp.
     */
    public static long getFirstLaunchTs(Context context) {
        return retrieveLong(context, KEY_FIRST_LAUNCH_TS, 0L);
    }

    /**
     * The object is written with Java serialization, Base64-encoded with DEFAULT flags, and stored
     * as a string through save. Any failure, such as a non-serializable object, is printed and
     * nothing is stored.
     */
    public static void writeObject(Context context, String key, Object obj)
    {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            java.io.ObjectOutputStream oo = new java.io.ObjectOutputStream(bo);
            oo.writeObject(obj);

            byte[] bytes = bo.toByteArray();
            byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
            LocalStorageUtils.save(context, key, new String(encoded));

            oo.close();
            bo.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses writeObject. It returns null when the key is absent or when decoding or
     * deserialization fails.
     */
    public static Object readObject(Context context, String key)
    {
        Object object = null;
        try {
            String encoded = LocalStorageUtils.retrieve(context,key,null);
            if(encoded != null){
                // Base64 output is ASCII, so the default charset used by getBytes returns the same
                // bytes that were stored.
                byte[] inputBytes = encoded.getBytes();
                byte[] bytes = Base64.decode(inputBytes, Base64.DEFAULT);
                ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
                java.io.ObjectInputStream oin = new java.io.ObjectInputStream(bin);
                object = oin.readObject();
                oin.close();
                bin.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Works like retrieve with a null default, but does not check context for null.
     */
    public static String getSubscriptionLocalSave(Context context, String key) {
        SharedPreferences sharedPreference = getSPObject(context);
        String value = null;
        try {
            value=sharedPreference.getString(key, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Writes to the file that getSPObject selects, so a later read finds the value only while the
     * same file is still selected.
     */
    public static void saveSubscriptionToLocal(Context context, String key, String signature) {
        SharedPreferences.Editor editor = getSPObject(context).edit();
        editor.putString(key, signature);
        editor.commit();
    }
}
