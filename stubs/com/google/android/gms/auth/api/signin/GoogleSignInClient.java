// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its sign-in screen is not run here: started for result, it answers the caller at once, through the platform's
 * Instrumentation.ActivityMonitor, with the account a test has set (giving what the options ask for), else with a cancel.
 */
public class GoogleSignInClient {
    private static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static Instrumentation.ActivityMonitor screen;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        JSONObject account = GoogleSignIn.getAccount();
        Intent result = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (account != null) {
            resultCode = Activity.RESULT_OK;
            result = new Intent()
                    .putExtra("id", account.optString("id"))
                    .putExtra("name", account.optString("name", null))
                    .putExtra("photo", account.optString("photo", null));
            if (options.emailRequested) {
                result.putExtra("email", account.optString("email", null));
            }
            if (options.idTokenRequested) {
                result.putExtra("id_token", idToken(account));
            }
        }
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        synchronized (GoogleSignInClient.class) {
            if (screen != null) {
                instrumentation.removeMonitor(screen);
            }
            screen = new Instrumentation.ActivityMonitor(new IntentFilter(ACTION), new Instrumentation.ActivityResult(resultCode, result), true);
            instrumentation.addMonitor(screen);
        }
        return new Intent(ACTION);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }

    /**
     * An unsigned JWT for the server client id: {"aud", "sub", "email"}.
     */
    private String idToken(JSONObject account) {
        try {
            JSONObject claims = new JSONObject()
                    .put("aud", options.serverClientId)
                    .put("sub", account.optString("id"))
                    .put("email", account.optString("email", null));
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
