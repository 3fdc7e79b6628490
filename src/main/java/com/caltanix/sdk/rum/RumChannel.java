/*
 * Names the RUM upload channels; getChannelName returns the lowercase constant name, such as
 * "payment".
 */
package com.caltanix.sdk.rum;

public enum RumChannel {
    Payment,
    Account;

    public String getChannelName() {
        return name().toLowerCase();
    }
}
