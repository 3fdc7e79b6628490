package com.caltanix.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.sdk.bi.BiEventDispatcher;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumEventUploader;
import com.caltanix.sdk.rum.RumSampler;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.server.LocalServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BI and RUM events as the local server receives them. The SDK is installed before each test; the launch activity is
 * destroyed after it and the game session forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class BiRumTest {
    private static final LocalServer server = LocalServer.start();

    private ActivityController<DDUnityLaunchActivity> controller;

    @Before
    public void launchAndInstall() throws Exception {
        controller = UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
        UnityHost.call("CGSdkWrapper.logNewUser 100001");
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        CGBi.setIsSessionStarted(false);
        UnityPlayer.messages.clear();
    }

    /** Restarts BI with the server's settings, sending once the given number of events is queued. */
    private static void startBi(int cacheThreshold) throws Exception {
        JSONObject bi = new JSONObject(server.configSet().getAsJsonObject("bi").toString());
        bi.remove("log_agent_url_backup");
        bi.put("cache_threshold", cacheThreshold);
        CGBi.getInstance().initialize(bi);
    }

    private static List<String> linesOf(List<String> lines, String event) {
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.contains("\"event\":\"" + event + "\"")) {
                found.add(line);
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void eachQueuedEventIsSentOnceByTwoFlushes() throws Exception {
        startBi(10);
        UnityHost.call("CGBiWrapper.traceEvent quest_done '{\"quest\":7}'");
        CGBi.getInstance().flush();
        waitFor(() -> !linesOf(server.biLines(), "quest_done").isEmpty());
        CGBi.getInstance().flush();
        UnityHost.settle();
        assertEquals(1, linesOf(server.biLines(), "quest_done").size());
    }

    @Test
    public void eventsKeptWhileTheGameIsPausedStayWhole() throws Exception {
        startBi(10);
        UnityHost.call("CGBiWrapper.traceEvent shop_open '{\"shelf\":3}'");
        controller.pause().resume();
        controller.pause().resume();
        CGBi.getInstance().flush();
        waitFor(() -> !linesOf(server.biLines(), "shop_open").isEmpty());
        JSONObject event = new JSONObject(linesOf(server.biLines(), "shop_open").get(0));
        assertEquals("acme.demo", event.getString("app_id"));
        assertEquals(3, event.getJSONObject("properties").getInt("shelf"));
    }

    @Test
    public void anEventStartingWithANewLineIsSentAsOneLine() throws Exception {
        int before = server.biLines().size();
        String small = "{\"event\":\"newline_small\"}";
        new BiEventDispatcher("acme.demo", "acme-demo-bi-key", "1.0", server.getUrl() + "/bi", 1)
                .enqueue(EventTag.Custom, "\n" + small, 1);
        BiEventDispatcher large = new BiEventDispatcher("acme.demo", "acme-demo-bi-key", "1.0", server.getUrl() + "/bi", 100);
        large.enqueue(EventTag.Custom, "\n{\"event\":\"newline_large\",\"n\":0}", 1);
        for (int n = 1; n < 100; n++) {
            large.enqueue(EventTag.Custom, "{\"event\":\"newline_large\",\"n\":" + n + "}", 1);
        }
        waitFor(() -> linesOf(server.biLines(), "newline_large").size() >= 100);
        UnityHost.settle();

        assertEquals(small, linesOf(server.biLines(), "newline_small").get(0));
        assertEquals(100, linesOf(server.biLines(), "newline_large").size());
        for (String line : server.biLines().subList(before, server.biLines().size())) {
            new JSONObject(line);
        }
    }

    @Test
    public void eventsKeptOfflineAreAllSentWhenThePlayerIsBackOnline() throws Exception {
        startBi(1);
        ContextUtils.setIsOffLineMode(true);
        SystemUtil.isNetWorkAvailable = false;
        try {
            UnityHost.call("CGBiWrapper.traceEvent offline_first '{}'");
            UnityHost.call("CGBiWrapper.traceEvent offline_second '{}'");
            controller.pause().resume();
            SystemUtil.isNetWorkAvailable = true;
            CGBi.getInstance().onUserLogin("100001");
            waitFor(() -> linesOf(server.biLines(), "offline_first").size() + linesOf(server.biLines(), "offline_second").size() >= 2);
            UnityHost.settle();
        } finally {
            ContextUtils.setIsOffLineMode(false);
            SystemUtil.isNetWorkAvailable = true;
        }
        assertEquals(1, linesOf(server.biLines(), "offline_first").size());
        assertEquals(1, linesOf(server.biLines(), "offline_second").size());
    }

    @Test
    public void noSessionEndWhenNoGameSessionWasStarted() throws Exception {
        assertNotNull(ContextUtils.getSessionId());
        int sessionEnds = linesOf(server.biLines(), "session_end").size();
        CGBi.getInstance().onDestroy();
        UnityHost.settle();
        assertEquals(sessionEnds, linesOf(server.biLines(), "session_end").size());
    }

    @Test
    public void aCrashIsReported() throws Exception {
        JsonObject log = new JsonObject();
        log.addProperty("exception", "java.lang.IllegalStateException: no level");
        CGRum.getInstance().appCrashEvent(log);
        waitFor(() -> !linesOf(server.rumLines(), "app_crash_event").isEmpty());
        assertTrue(linesOf(server.rumLines(), "app_crash_event").get(0).contains("no level"));
    }

    @Test
    public void aSampleRateOfAFewPerCentKeepsAFewSessionsInAHundred() throws Exception {
        RumTraceNormalEvent event = new RumTraceNormalEvent("level_up");
        int kept = 0;
        try {
            for (int i = 0; i < 500; i++) {
                RumSampler.getInstance().applyConfig(new JSONObject("{\"sample_rate\":" + (i % 2 == 0 ? "0.03" : "0.04") + "}"));
                if (RumSampler.getInstance().shouldTrace(event)) {
                    kept++;
                }
            }
        } finally {
            RumSampler.getInstance().applyConfig(new JSONObject("{\"sample_rate\":1}"));
        }
        assertTrue("kept " + kept + " of 500", kept > 0 && kept < 60);
    }

    @Test
    public void aWhiteListedServiceIsReportedFromASessionSampledOut() throws Exception {
        RumSampler.getInstance().applyConfig(new JSONObject("{\"sample_rate\":0,\"service_name_white_list\":[\"shop\"]}"));
        try {
            CGRum.getInstance().traceServiceMonitoring("shop", "https://acme.example/shop", "200", 12, 30, 40);
            waitFor(() -> server.rumLines().toString().contains("\"service_name\":\"shop\""));
        } finally {
            RumSampler.getInstance().applyConfig(new JSONObject("{\"sample_rate\":1}"));
        }
        assertTrue(server.rumLines().toString().contains("\"service_name\":\"shop\""));
    }

    @Test
    public void rumEventsTracedWhileTheSavedQueueLoadsAreKept() throws Exception {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFileStreamPath(String name) {
                return super.getFileStreamPath("test-" + name);
            }

            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                return super.openFileInput("test-" + name);
            }

            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return super.openFileOutput("test-" + name, mode);
            }
        };
        Deque<String> saved = new LinkedBlockingDeque<>();
        for (int n = 0; n < 5000; n++) {
            saved.add("{\"event\":\"saved\",\"n\":" + n + "}");
        }
        ObjectStorageUtils.writeState(saved, context, "RumStorageQueue");

        RumEventUploader uploader = new RumEventUploader(context, "acme.demo.rum", "acme-demo-rum-key", null);
        for (int n = 0; n < 5; n++) {
            uploader.enqueue("{\"event\":\"fresh\",\"n\":" + n + "}");
        }
        uploader.shutdown();
        Deque<String> kept = saved;
        long deadline = System.currentTimeMillis() + 5000;
        while (kept.size() < 5005 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            try {
                kept = ObjectStorageUtils.readState(context, "RumStorageQueue");
            } catch (Exception e) {
                // read while the uploader writes it: try again
            }
        }
        assertEquals(5005, kept.size());
        assertEquals("{\"event\":\"fresh\",\"n\":4}", kept.peekLast());
    }
}
