// Stand-in for the Facebook Android SDK's com.facebook.internal.CallbackManagerImpl.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands activity results to the login and dialog callbacks by request code.
 */
public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int GAME_REQUEST_CODE = 0xface + 4;
    public static final int FRIEND_FINDER_REQUEST_CODE = 0xface + 9;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private static final Map<Integer, Callback> staticCallbacks = new HashMap<>();

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public static synchronized void registerStaticCallback(int requestCode, Callback callback) {
        staticCallbacks.put(requestCode, callback);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            synchronized (CallbackManagerImpl.class) {
                callback = staticCallbacks.get(requestCode);
            }
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
