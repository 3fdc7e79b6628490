// Stand-in for the Adjust SDK's OnEventTrackingSucceededListener (Adjust 4.x is not available here).
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
