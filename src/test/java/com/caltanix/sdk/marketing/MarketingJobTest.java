package com.caltanix.sdk.marketing;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.server.LocalServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the game and installs the SDK (with the marketing module) from the local server before each test; the launch
 * activity is destroyed after it, and what Adjust, Firebase Analytics and ThinkingData kept is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketingJobTest {
    protected static final LocalServer server = LocalServer.start();

    protected ActivityController<DDUnityLaunchActivity> controller;

    @Before
    public void launchAndInstall() throws Exception {
        controller = UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
    }

    @After
    public void closeAndForget() {
        controller.pause().stop().destroy();
        UnityPlayer.messages.clear();
        Adjust.events.clear();
        analytics().events.clear();
        ta().records.clear();
    }

    protected static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(null);
    }

    protected static ThinkingAnalyticsSDK ta() {
        return ThinkingAnalyticsSDK.sharedInstance(null, "acme-demo-ta", null);
    }

    /**
     * @return the latest ThinkingData record of that type (and event name, for "track")
     */
    protected static JSONObject taRecord(String type, String event) throws Exception {
        JSONObject found = null;
        for (JSONObject record : ta().records) {
            if (record.getString("#type").equals(type) && (event == null || event.equals(record.optString("#event_name")))) {
                found = record;
            }
        }
        return found;
    }

    protected static AdjustEvent lastAdjustEvent() {
        return Adjust.events.get(Adjust.events.size() - 1);
    }
}
