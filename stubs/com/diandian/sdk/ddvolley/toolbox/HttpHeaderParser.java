// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley.toolbox): reads the charset from Content-Type and wraps a response as a Cache.Entry.
package com.diandian.sdk.ddvolley.toolbox;

import com.diandian.sdk.ddvolley.Cache;
import com.diandian.sdk.ddvolley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CHARSET);
    }

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        if (headers == null) {
            return defaultCharset;
        }
        String contentType = null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                contentType = header.getValue();
                break;
            }
        }
        if (contentType == null) {
            return defaultCharset;
        }
        String[] parts = contentType.split(";");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && "charset".equalsIgnoreCase(part.substring(0, eq).trim())) {
                String charset = part.substring(eq + 1).trim();
                if (charset.length() >= 2 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                if (!charset.isEmpty()) {
                    return charset;
                }
            }
        }
        return defaultCharset;
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return new Cache.Entry(response.data, response.headers);
    }
}
