/*
 * Broadcast receiver that ignores the intent's contents and, for every broadcast it receives,
 * calls CGSdk.checkNetwork with the receiving context.
 */
package com.caltanix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetWorkCallBackImp extends BroadcastReceiver {
    public static String connectivityChangeAction = ConnectivityManager.CONNECTIVITY_ACTION + ".dd";

    @Override
    public void onReceive(Context context, Intent intent) {

        CGSdk.checkNetwork(context);
    }
}
