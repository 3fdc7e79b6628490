// Stand-in for the Adjust SDK's OnEventTrackingFailedListener (Adjust 4.x is not available here).
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
