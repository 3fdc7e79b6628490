// Stand-in for the Adjust SDK's OnSessionTrackingSucceededListener (Adjust 4.x is not available here).
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
