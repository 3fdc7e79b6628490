// Stand-in for Amazon Device Messaging's ADM client: keeps the registration id ADM's part gave this app and the register requests.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    static volatile String registrationId;
    static volatile int registerRequests;

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Asks ADM for a registration id; ADM's part answers later with a REGISTRATION intent to the app's receiver.
     */
    public void startRegister() {
        registerRequests++;
    }

    public static int getRegisterRequests() {
        return registerRequests;
    }
}
