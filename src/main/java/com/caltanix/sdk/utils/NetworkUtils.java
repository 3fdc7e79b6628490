/*
 * Holds one shared request queue that the static initializer builds and starts when the class is
 * first loaded. add passes requests to that queue. ContextUtils.getCurrentActivity() must return
 * an activity at load time, because its cache directory is used for the disk cache.
 */
package com.caltanix.sdk.utils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.RequestQueue;
import com.diandian.sdk.ddvolley.toolbox.BasicNetwork;
import com.diandian.sdk.ddvolley.toolbox.DiskBasedCache;
import com.diandian.sdk.ddvolley.toolbox.HurlStack;

public class NetworkUtils implements Proguard {
    private static RequestQueue requestQueue;

    static {
        DiskBasedCache diskBasedCache = new DiskBasedCache(ContextUtils.getCurrentActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Worker count is the number of cores plus one, with at least 4: 2 cores give 4, and 8
        // cores give 9.
        cpuCount = Math.max(cpuCount + 1, 4);
        LogUtil.terminal(LogUtil.LogType.d,null,"NetworkUtils", "cpuCount:" + cpuCount);
        requestQueue = new RequestQueue(diskBasedCache, network, cpuCount);
        requestQueue.start();
    }


    public static void add(Request request) {
        if (requestQueue != null)
            requestQueue.add(request);
    }
}
