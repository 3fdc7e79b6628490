// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): raw HTTP result handed to Request.parseNetworkResponse.
package com.diandian.sdk.ddvolley;

import java.util.Map;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.networkTimeMs = networkTimeMs;
    }
}
