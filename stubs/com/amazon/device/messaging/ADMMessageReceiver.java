// Stand-in for Amazon Device Messaging's ADMMessageReceiver: hands ADM's REGISTRATION and RECEIVE intents to the app's handler.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Class<? extends ADMMessageHandlerBase> handlerClass;
    private Class<? extends ADMMessageHandlerJobBase> jobServiceClass;
    private int jobId;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        this.handlerClass = handlerClass;
    }

    protected void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobServiceClass, int jobId) {
        this.jobServiceClass = jobServiceClass;
        this.jobId = jobId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobServiceClass != null) {
            try {
                jobServiceClass.newInstance().handle(context, intent);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + jobServiceClass.getName() + " (job " + jobId + ")", e);
            }
        } else {
            Intent work = new Intent(intent);
            work.setClass(context, handlerClass);
            context.startService(work);
        }
    }
}
