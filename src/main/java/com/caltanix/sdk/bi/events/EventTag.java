/*
 * Event categories whose suffix is a dot plus the lowercase name, so Core gives .core.
 */
package com.caltanix.sdk.bi.events;

public enum EventTag {
    Core,
    Custom;

    public String getTagSuffix() {
        return "." + this.name().toLowerCase();
    }
}
