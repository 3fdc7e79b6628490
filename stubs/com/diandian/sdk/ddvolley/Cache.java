// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): cache type given to RequestQueue, and the Entry a parsed Response carries.
package com.diandian.sdk.ddvolley;

import java.util.Map;

public interface Cache {

    class Entry {
        public final byte[] data;
        public final Map<String, String> responseHeaders;

        public Entry(byte[] data, Map<String, String> responseHeaders) {
            this.data = data;
            this.responseHeaders = responseHeaders;
        }
    }
}
