// Stand-in for Amazon Device Messaging's ADMMessageHandlerJobBase: turns an ADM intent into the handler's callbacks.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase {

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String reason);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    void handle(Context context, Intent intent) {
        if (ADMMessageReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.hasExtra("error")) {
            onRegistrationError(context, intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            ADM.registrationId = null;
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else {
            ADM.registrationId = intent.getStringExtra("registration_id");
            onRegistered(context, ADM.registrationId);
        }
    }
}
