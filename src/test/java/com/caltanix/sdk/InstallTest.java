package com.caltanix.sdk;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.rum.CGRum;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installLoadsTheConfigAndStartsBiAndRum() throws Exception {
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
        assertEquals("", UnityHost.message("OnSdkInstallSuccess"));
        assertEquals(true, UnityHost.call("CGSdkWrapper.isSdkInstalled"));
        assertEquals("sandbox", server.configRequests().get(0).get("environment"));
        assertTrue(CGSdk.isModuleEnabled("bi") && CGSdk.isModuleEnabled("rum"));

        UnityHost.call("CGSdkWrapper.logNewUser 100001");
        UnityHost.call("CGSdkWrapper.startGameServer");
        UnityHost.call("CGRumWrapper.trackEvent tutorial_done");
        UnityHost.settle();
        assertTrue(server.biLines().toString().contains("\"event\":\"session_start\""));
        assertTrue(server.biLines().toString().contains("\"user_id\":\"100001\""));
        assertTrue(server.rumLines().toString().contains("\"event\":\"tutorial_done\""));

        UnityPlayer.messages.clear();
        UnityHost.call("CGSdkWrapper.install sandbox");
        assertEquals("a second install answers at once", "", UnityHost.message("OnSdkInstallSuccess"));
    }
}
