package com.caltanix.sdk;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.caltanix.example.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game whose ddCommon.json holds a proConfig for production, started while the network is down.
 */
@RunWith(RobolectricTestRunner.class)
public class ProInstallTest {

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putBoolean("dd_sdk_environment_production", true);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
    }

    private void installWhenTheNetworkIsKnown(String environment) throws Exception {
        UnityHost.call("CGSdkWrapper.install " + environment);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        UnityHost.settle();
    }

    @Test
    public void proConfigInstallsWithoutTheServer() throws Exception {
        installWhenTheNetworkIsKnown("production");
        assertEquals("", UnityHost.message("OnSdkInstallSuccess"));
        assertTrue(CGSdk.isSdkProInstalled());
        assertFalse(CGSdk.isSdkInstalled());
        assertTrue("modules of a pro install answer", CGSdk.isModuleEnabled("bi"));
    }

    @Test
    public void proConfigOfTheOtherEnvironmentIsRefused() throws Exception {
        installWhenTheNetworkIsKnown("sandbox");
        assertEquals(CGError.ProConfigWrongEnviroment.getErrCode(),
                new JSONObject(UnityHost.message("OnSdkInstallError")).getInt("errorCode"));
    }
}
