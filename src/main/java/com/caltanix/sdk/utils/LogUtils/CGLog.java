package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

public class CGLog implements Proguard {

    public enum LogLevel implements Proguard {
        v,
        d,
        w,
        e,
        m
    }

    public enum LogType implements Proguard {
        rum
    }
}
