// Stand-in for the Adjust SDK's OnAttributionChangedListener (Adjust 4.x is not available here).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
