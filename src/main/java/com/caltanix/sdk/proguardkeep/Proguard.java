package com.caltanix.sdk.proguardkeep;

/**
 * Marker of the classes that ProGuard must keep: they are reached by reflection or from Unity.
 */
public interface Proguard {
}
