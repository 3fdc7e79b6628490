// Stand-in for Firebase Analytics' FirebaseAnalytics (Firebase is not available here): keeps the user id, the user
// properties and the events logged, where a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public String userId;
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
    /** Each event logged: its name and its parameters. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params == null ? new Bundle() : new Bundle(params)});
    }
}
