package com.caltanix.sdk;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.sdk.unity3d.CGSdkUtilsWrapper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.PermissionUtil;
import com.caltanix.sdk.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRunsSdkOnCreateThroughTheAspect() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CGSDKApplication);
        ActivityController<DDUnityLaunchActivity> controller = UnityHost.launch();
        assertSame(controller.get(), ContextUtils.getCurrentActivity());
        assertTrue("lifecycle callbacks registered", CGSdk.isForeground());
        controller.pause().stop();
        assertFalse(CGSdk.isForeground());
    }

    @Test
    public void appWithoutALauncherActivityStillStarts() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), DDUnityLaunchActivity.class));
        ActivityController<DDUnityLaunchActivity> controller = UnityHost.launch();
        assertNotSame("the SDK starts only for the launcher", controller.get(), ContextUtils.getCurrentActivity());
    }

    @Test
    public void webAgentReadOffTheMainThreadIsTheWebViewOne() throws Exception {
        ActivityController<DDUnityLaunchActivity> controller = UnityHost.launch();
        DDUnityLaunchActivity activity = controller.get();
        LocalStorageUtils.wipe(activity, "web_agent");
        final String[] agent = new String[1];
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                agent[0] = SystemUtil.getWebAgent();
            }
        });
        reader.start();
        while (reader.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            reader.join(10);
        }
        assertNotNull(agent[0]);
        assertEquals(new WebView(activity).getSettings().getUserAgentString(), agent[0]);
        assertEquals(agent[0], LocalStorageUtils.retrieve(activity, "web_agent", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void deviceInformationAnswersFromTheDevice() {
        DDUnityLaunchActivity activity = UnityHost.launch().get();
        CGSdkUtilsWrapper.setGameObject("GameManager");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(Build.VERSION.RELEASE, CGSdkUtilsWrapper.getOsVersion());
        assertEquals(String.valueOf(metrics.widthPixels), CGSdkUtilsWrapper.getDisplayWidth());
        assertEquals(String.valueOf(metrics.heightPixels), CGSdkUtilsWrapper.getDisplayHeight());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", CGSdkUtilsWrapper.getAndroidID());
        assertTrue(CGSdkUtilsWrapper.getDeviceName().contains(Build.MODEL));
    }

    @Test
    public void permissionResultReachesTheListener() {
        DDUnityLaunchActivity activity = UnityHost.launch().get();
        final Map<String, Integer> received = new HashMap<>();
        CGSdk.registerRequestPermissionListener(new CGSdk.OnRequestPermissionListener() {
            @Override
            public void onRequestPermissionResult(HashMap<String, Integer> results) {
                received.putAll(results);
            }
        });
        String[] permissions = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue("other request codes are not the SDK's", received.isEmpty());
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Integer.valueOf(PackageManager.PERMISSION_DENIED), received.get(Manifest.permission.CAMERA));
    }
}
