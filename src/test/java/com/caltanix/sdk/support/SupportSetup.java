package com.caltanix.sdk.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.server.LocalServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device with the Play Store, a game installed in sandbox and a new user, so the support module is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SupportSetup {
    protected LocalServer server;
    protected Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        configure(server.configSet().getAsJsonObject("support"));
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(packageManager).addActivityIfNotPresent(store);
        shadowOf(packageManager).addIntentFilterForActivity(store, https);

        UnityHost.launch();
        UnityHost.call("CGSdkWrapper.setGameObject GameManager");
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
        UnityHost.call("CGSdkWrapper.logNewUser 100001");
        activity = ContextUtils.getCurrentActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Changes the support config the server answers.
     */
    protected void configure(JsonObject support) {
    }

    protected Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void tap(int button) {
        dialog().getButton(button).performClick();
        UnityHost.settle();
    }
}
