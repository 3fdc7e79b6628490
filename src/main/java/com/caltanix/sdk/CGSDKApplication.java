package com.caltanix.sdk;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.caltanix.sdk.proguardkeep.Proguard;

public class CGSDKApplication extends MultiDexApplication implements Proguard {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
