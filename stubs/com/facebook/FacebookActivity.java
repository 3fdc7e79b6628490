// Stand-in for the Facebook Android SDK's com.facebook.FacebookActivity, the screen of the login and the dialogs.
package com.facebook;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The screen is not run here: starting it answers the caller at once with what its user does, through the platform's
 * Instrumentation.ActivityMonitor, so that the result reaches the caller's onActivityResult as from the real screen.
 */
public class FacebookActivity {
    private static final String ACTION = "com.facebook.FacebookActivity";

    public static void startForResult(Activity caller, int requestCode, int resultCode, Intent result) {
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor(new IntentFilter(ACTION),
                new Instrumentation.ActivityResult(resultCode, result), true);
        instrumentation.addMonitor(monitor);
        try {
            caller.startActivityForResult(new Intent(ACTION), requestCode);
        } finally {
            instrumentation.removeMonitor(monitor);
        }
    }
}
