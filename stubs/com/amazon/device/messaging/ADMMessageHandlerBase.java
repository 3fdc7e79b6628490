// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: an IntentService that turns an ADM intent into the handler's callbacks.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String reason);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ADMMessageReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra("error")) {
            onRegistrationError(intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            ADM.registrationId = null;
            onUnregistered(intent.getStringExtra("unregistered"));
        } else {
            ADM.registrationId = intent.getStringExtra("registration_id");
            onRegistered(ADM.registrationId);
        }
    }
}
