// Stand-in for the Adjust SDK's OnSessionTrackingFailedListener (Adjust 4.x is not available here).
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData);
}
