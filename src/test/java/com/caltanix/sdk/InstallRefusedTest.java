package com.caltanix.sdk;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InstallRefusedTest {

    @Test
    public void refusedSignatureReachesTheGameAsError102() throws Exception {
        LocalServer server = LocalServer.start();
        server.setGameKey("another-game-key");
        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
        server.stop();
        assertEquals(CGError.InvalidConfigRequestData.getErrCode(),
                new JSONObject(UnityHost.message("OnSdkInstallError")).getInt("errorCode"));
        assertFalse(CGSdk.isSdkInstalled());
    }
}
