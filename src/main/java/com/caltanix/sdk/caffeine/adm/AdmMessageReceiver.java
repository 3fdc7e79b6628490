/*
 * Binds ADM broadcasts to AdmMessageHandler and, when CGAdmHelper.ADMLatestAvailable is true, also
 * registers AdmMessageJobHandler with job id 1.
 */
package com.caltanix.sdk.caffeine.adm;

import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;

public class AdmMessageReceiver extends ADMMessageReceiver {

    public AdmMessageReceiver() {
        super(AdmMessageHandler.class);
        Log.d("jdoe", "start register AdmMessageReceiver!!!");
        if (CGAdmHelper.ADMLatestAvailable) {
            registerJobServiceClass(AdmMessageJobHandler.class, 1);
        }
    }
}
