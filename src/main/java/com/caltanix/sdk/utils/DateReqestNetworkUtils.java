/*
 * Sends network requests through one shared request queue, which is built and started once, when
 * the class is first used, and then fed by add.
 */
package com.caltanix.sdk.utils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.RequestQueue;
import com.diandian.sdk.ddvolley.toolbox.BasicNetwork;
import com.diandian.sdk.ddvolley.toolbox.DiskBasedCache;
import com.diandian.sdk.ddvolley.toolbox.HurlStack;

public class DateReqestNetworkUtils implements Proguard{
    private static RequestQueue requestQueue;
    static {
        // The current activity must already be set before first use, because its cache directory
        // backs the 1 MiB disk cache.
        DiskBasedCache cache = new DiskBasedCache(ContextUtils.getCurrentActivity().getCacheDir(), 1024*1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // Worker count is the processor count plus one, with a floor of four: 2 cores gives 4 and
        // 8 cores gives 9.
        int cpuCount = Math.max(Runtime.getRuntime().availableProcessors() + 1, 4);
        LogUtil.terminal(LogUtil.LogType.d, null, "NetworkUtils", "cpuCount:" + cpuCount);
        requestQueue = new RequestQueue(cache, network, cpuCount);
        requestQueue.start();
    }
    public static void add(Request request) {
        requestQueue.add(request);
    }
}
