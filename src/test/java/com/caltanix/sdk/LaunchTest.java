package com.caltanix.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.sdk.unity3d.CGSdkUtilsWrapper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
