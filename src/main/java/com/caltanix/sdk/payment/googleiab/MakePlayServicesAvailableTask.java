/*
 * Asks Google Play services to make itself available on the given activity, then continues payment
 * setup based on the outcome. If the returned task succeeds, it logs a success event tagged with
 * the product ids and starts billing through the helper. If it fails, it logs the exception
 * message and passes the original error code to the helper's service-unavailable report.
 */
package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Stores everything the completion callback needs in final fields, because the callback runs later
 * and cannot rely on caller state.
 */
class MakePlayServicesAvailableTask implements Runnable {
    final CGGoogleiabHelper helper;
    final GoogleApiAvailability availability;
    final Activity activity;
    final List<String> productIds;
    /**
     * Only forwarded to the failure report; nothing in this class branches on it.
     */
    final int errorCode;

    MakePlayServicesAvailableTask(CGGoogleiabHelper helper, GoogleApiAvailability availability, Activity activity, List<String> productIds, int errorCode) {
        this.helper = helper;
        this.availability = availability;
        this.activity = activity;
        this.productIds = productIds;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // The task completes asynchronously, so run returns at once and all follow-up work happens
        // inside the listener.
        Task<Void> playServicesAvailable = this.availability.makeGooglePlayServicesAvailable(this.activity);
        playServicesAvailable.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    CGGoogleiabHelper.logger.logToTerminal(CGGoogleiabHelper.logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("startHelper")
                            .eTag("payment-system-callback-init").eventParams(productIds.toString())
                            .currentState("success").logs("makeGooglePlayServicesAvailable success").build());
                    CGGoogleiabHelper.startBilling(helper, activity);
                } else {
                    // Defaults to the literal text "null" so the failure log still carries a
                    // message when the task failed without an exception.
                    String message = "null";
                    if (task.getException() != null) {
                        message = task.getException().getMessage();
                    }
                    CGGoogleiabHelper.logger.logToTerminal(CGGoogleiabHelper.logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("startHelper")
                            .eTag("payment-system-callback-init").eventParams(productIds.toString())
                            .currentState("fail").logs("makeGooglePlayServicesAvailable Failure :" + message).build());
                    CGGoogleiabHelper.reportServiceUnavailable(helper, activity, availability, errorCode);
                }
            }
        });
    }
}
