package com.caltanix.sdk.caffeine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the game with the local server; each subclass runs in a fresh SDK.
 */
public abstract class PushCase {
    protected LocalServer server;

    @Before
    public void launch() throws Exception {
        server = LocalServer.start();
        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void call(String line) throws Exception {
        UnityHost.call(line);
        UnityHost.settle();
    }

    protected static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    protected String lastEvent() {
        List<Map<String, String>> events = server.caffeine().events();
        return events.isEmpty() ? null : events.get(events.size() - 1).get("event");
    }
}
