package com.caltanix.sdk.rum;

public enum RumChannel {
    Payment,
    Account;

    public String RumChannel() {
        return name().toLowerCase();
    }
}
