package com.caltanix.sdk.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * ContextUtils
 * Holds all core data about current application runtime context, such as user information.
 * Provides utility functions using runtime context, such as creating signature.
 */
public class ContextUtils implements Proguard
{
    /**
     * Each KEY_RECENTLY_* constant is a key for a value saved through LocalStorageUtils.
     */
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";

    private static final String                       LOG_TAG         = ContextUtils.class.getSimpleName ();
    private static CGLogUtil                   mLogUtil =new CGLogUtil("core", LOG_TAG);


    /**
     * Held weakly so this static field does not keep an activity alive. getCurrentActivity returns
     * null once the activity has been collected.
     */
    private static WeakReference<Activity> currentActivity = null;
    private static UserInfo currentUser = null;
    private static String sessionId = null;
    /**
     * Set only when a session ID is created. endSession does not reset it.
     */
    private static long sessionStartTs = 0;
    private static long sessionEndTs = 0;
    private static String phantomFpid = null;
    public  static String gameId = null;
    private static boolean isOffLineMode = false;
    private static Boolean isAppInForeground = false;
    private static String externalIp = null;

    private static String gameKey = null;

    public static long getSessionStartTs ()
    {
        return sessionStartTs;
    }

    public static long getSessionEndTs ()
    {
        return sessionEndTs;
    }

    public static long getSessionLength ()
    {
        // Every call overwrites sessionEndTs. Both timestamps come from elapsedRealtime, so
        // wall-clock changes do not affect the length. If no ID was ever created, the start is 0
        // and this returns the time since boot.
        sessionEndTs = SystemClock.elapsedRealtime ();
        return sessionEndTs - sessionStartTs;
    }


    public static boolean isOffLineMode () {
        return isOffLineMode;
    }

    public static void setIsOffLineMode (boolean isOffLine) {
        isOffLineMode = isOffLine;
    }

    /**
     * Set external IP
     */
    @Deprecated
    public static void setExternalIp (String ip)
    {
        externalIp = ip;
    }

    /**
     * Get external IP
     */
    public static String getExternalIp ()
    {
        return externalIp;
    }

    /**
     * Get game key
     */
    public static String getGameKey ()
    {
        return gameKey;

    }

    /**
     * Reset session ID.
     */
    public static void clearSessionId ()
    {

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Session ID cleared").build());
        sessionId = null;
    }

    /**
     * Create session ID.
     */
    public static void createSessionId ()
    {
        // An existing ID is kept, so a new uid takes effect only after clearSessionId or
        // endSession.
        if (!TextUtils.isEmpty (sessionId))
        {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("sessionId:has exist").build());
            return;
        }
        // Online mode always takes the uid branch. Offline mode takes it only with a non-empty
        // uid; otherwise the current activity's Android ID takes the uid's place.
        if (!isOffLineMode || (currentUser != null && !TextUtils.isEmpty (currentUser.getUid ()))) {
            // With a null uid no ID is made, so sessionId stays null and sessionStartTs is
            // unchanged. An empty uid passes here and pads to twelve zeros.
            if (currentUser != null && currentUser.getUid () != null) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Session id created").build());
                // The ID is "a", then gameId left-padded with '0' to six characters, then uid
                // left-padded to twelve, then the start time, which is also stored in
                // sessionStartTs. For example, gameId "123", uid "4567" and time 98765 give
                // "a00012300000000456798765". Longer values are not cut, and every space in a
                // value becomes '0'.
                sessionId = String.format ("%s%s%s%d", "a", String.format ("%6s", gameId).replace (' ', '0'),
                        String.format ("%12s", currentUser.getUid ()).replace (' ', '0'),
                        sessionStartTs = SystemClock.elapsedRealtime ());
            }
        } else {
            sessionId = String.format ("%s%s%s%d", "a", String.format ("%6s", gameId).replace (' ', '0'),
                    String.format ("%12s", DeviceUtils.getAndroidId (currentActivity.get ())).replace (' ', '0'),
                    sessionStartTs = SystemClock.elapsedRealtime ());
        }
    }

    /**
     * Get current session ID.
     *
     * @return The session ID or null if session id is not available
     */
    public static String getSessionId ()
    {
        return sessionId;
    }

    /**
     * Start current session.
     *
     * @param uid User ID, used for composing session ID. If sessionId already exists, uid will NOT be used.
     */
    public static void startSession (String uid)
    {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Session started").build());
        // Requires initialize to have created currentUser. The uid is stored even when
        // createSessionId keeps an existing ID.
        currentUser.setUid (uid);
        createSessionId ();
    }

    /**
     * End current session.
     */
    public static void endSession ()
    {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Session ended").build());
        // sessionStartTs is left as is, so getSessionLength still measures from the last created
        // ID.
        externalIp = null;
        clearSessionId ();
    }

    public static void setIsAppInForeground (boolean isAppInForeground)
    {
        ContextUtils.isAppInForeground = isAppInForeground;
    }

    public static boolean getIsAppInForeground ()
    {
        return isAppInForeground;
    }

    /**
     * Get current activity
     *
     * @return Current activity or null if activity is not available.
     */
    public static Activity getCurrentActivity ()
    {
        return currentActivity != null ? currentActivity.get () : null;
    }

    /**
     * Set current activity
     */
    public static void setCurrentActivity (Activity activity)
    {
        // A null activity is wrapped as well, and getCurrentActivity then returns null.
        currentActivity = new WeakReference<> (activity);
    }

    /**
     * Get current user info
     */
    public static UserInfo getCurrentUser ()
    {
        return currentUser;
    }

    /**
     * Set current user info
     */
    public static void setCurrentUser (UserInfo user) {
        currentUser = user;
    }

    /**
     * Get phantom FPID
     *
     * @return Phantom FPID, or null if phantom fpid is not available.
     */
    public static String getPhantomFpid ()
    {
        return phantomFpid;
    }

    /**
     * Set phantom FPID.
     */
    public static void setPhantomFpid (String id)
    {
        phantomFpid = id;

    }

    public static String getGameId() {
        return gameId;
    }
    /**
     * Update user information and save the recent server ID, level and VIP level locally.
     */
    public static void onUserInfoUpdate(UserInfo info)
    {
        if (info != null) {
            // The stored values are read back from currentUser after the update, so they match
            // what currentUser holds. A null info only logs.
            currentUser.update(info.getGameServerId(), info.getGameUserId(), info.getGameUserName(), info.getLevel(), info.getVipLevel(), info.isPaidUser());
            LocalStorageUtils.save(currentActivity.get (), KEY_RECENTLY_SERVERID, currentUser.getGameServerId());
            LocalStorageUtils.save(currentActivity.get (), KEY_RECENTLY_LEVEL, currentUser.getLevel());
            LocalStorageUtils.save(currentActivity.get (), KEY_RECENTLY_VIPLEVEL, currentUser.getVipLevel());

        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("User information updated").build());
    }

    @Deprecated
    public static void onUserInfoUpdate(Map<String, String> info) {
        String serverId = info.get("serverId");
        String userId = info.get("gameUserId");
        String userName = info.get("userName");
        String userLevel = info.get("userLevel");
        String userVipLevel = info.get("userVipLevel");
        // Only the exact, case-sensitive string "true" marks a paid user. A missing key counts as
        // false.
        boolean isPaidUser = info.containsKey("isPaidUser") ? info.get("isPaidUser").equals("true") : false;
        // Null entries are not written, so values saved earlier remain in storage, while update
        // still receives the nulls.
        if (serverId != null) LocalStorageUtils.save(currentActivity.get(), KEY_RECENTLY_SERVERID, serverId);
        if (userLevel != null) LocalStorageUtils.save(currentActivity.get(), KEY_RECENTLY_LEVEL, userLevel);
        if (userVipLevel != null) LocalStorageUtils.save(currentActivity.get(), KEY_RECENTLY_VIPLEVEL, userVipLevel);
        currentUser.update(serverId, userId, userName, userLevel, userVipLevel, isPaidUser);
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("User information updated").build());
    }

    /**
     * Initialize contextual utilities
     *
     * @param context An activity instance (generally the current activity). Can be changed later.
     * @param oauthAppId OAuth application ID
     * @param oauthAppKey OAuth application key
     */
    public static void initialize(Activity context, String oauthAppId, String oauthAppKey)
    {
        // Must run before startSession, createSessionId or either onUserInfoUpdate, since they
        // dereference currentUser and currentActivity. Calling it again replaces the user with an
        // empty UserInfo.
        currentActivity = new WeakReference<> (context);
        currentUser = new UserInfo ();
        gameId = oauthAppId;
        gameKey = oauthAppKey;
        LocalStorageUtils.save(context, KEY_RECENTLY_GAMEID, oauthAppId);
    }

    /**
     * Create an MD5 signature for a string composed of gameId, gameUserId and timestamp
     */
    public static String makeSignature (String gameId, String gameUserId,
                                        String timestamp)
    {
        // The fields are joined with colons before hashing, for example "100:42:5000".
        return DeviceUtils.md5 (String.format("%s:%s:%s", gameId, gameUserId, timestamp));
    }

    /**
     * Make Signature v3
     *
     * Signs the joined parameters with HMAC-SHA256 using the game key.
     */
    public static String makeSignatureV3(Map<String, String> paramsMap) {
        StringBuilder signStr = new StringBuilder();
        // The joined string follows the map's iteration order, so the same pairs in another order
        // give a different signature. Keys and values are not escaped, and an empty map signs an
        // empty string.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (signStr.length() > 0) {
                signStr.append("&");
            }
            signStr.append(entry.getKey()).append("=").append(entry.getValue());
        }
        try {
            String signature = DeviceUtils.encryptHmacSha256(signStr.toString(), getGameKey());
            // The result has the form "FP <gameId>:<signature>".
            return String.format("%s%s:%s", "FP ", getGameId(), signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // On either failure the method returns null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

}
