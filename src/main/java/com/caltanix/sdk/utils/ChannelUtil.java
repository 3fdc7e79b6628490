package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道工具类: the distribution channel written into the APK as an empty entry META-INF/channel_&lt;name&gt;
 */
public class ChannelUtil {

    private static final String CHANNEL_PREFIX = "META-INF/channel_";
    private static String channel;

    public static String getChannel(Context context) throws IOException {
        if (channel != null) {
            return channel;
        }
        String found = "";
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    found = name.substring(CHANNEL_PREFIX.length());
                    break;
                }
            }
        } finally {
            apk.close();
        }
        channel = found;
        return channel;
    }
}
