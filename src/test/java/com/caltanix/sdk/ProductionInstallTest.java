package com.caltanix.sdk;

import android.app.AlertDialog;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductionInstallTest {

    @Test
    public void productionConfigWithoutVerifiedVersionsShowsTheWarning() throws Exception {
        LocalServer server = LocalServer.start();
        server.configSet().getAsJsonObject("config").remove("verified_sdk_version");
        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install production");
        UnityHost.settle();
        server.stop();
        assertEquals("", UnityHost.message("OnSdkInstallSuccess"));
        assertEquals("production", server.configRequests().get(0).get("environment"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
    }
}
