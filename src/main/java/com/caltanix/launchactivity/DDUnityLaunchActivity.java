package com.caltanix.launchactivity;

import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.dynamicproxy.AnnotationActivity;
import com.unity3d.player.UnityPlayerActivity;

@AnnotationActivity
public class DDUnityLaunchActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CGSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
