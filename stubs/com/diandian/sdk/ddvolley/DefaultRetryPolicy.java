// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): per-request timeout, retry count and timeout growth per retry.
package com.diandian.sdk.ddvolley;

public class DefaultRetryPolicy {
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    int getInitialTimeoutMs() {
        return initialTimeoutMs;
    }

    int getMaxNumRetries() {
        return maxNumRetries;
    }

    int nextTimeoutMs(int currentTimeoutMs) {
        return currentTimeoutMs + (int) (currentTimeoutMs * backoffMultiplier);
    }
}
