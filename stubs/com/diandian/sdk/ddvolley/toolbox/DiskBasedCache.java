// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley.toolbox): cache handed to RequestQueue; it holds its settings and caches nothing.
package com.diandian.sdk.ddvolley.toolbox;

import com.diandian.sdk.ddvolley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {
    private final File rootDirectory;
    private final int maxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }
}
