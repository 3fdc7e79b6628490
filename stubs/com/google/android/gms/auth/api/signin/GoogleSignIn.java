// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/**
 * Its sign-in screen signs in the Google account a test's own call has set (setAccount), else the user cancels; it keeps
 * the last signed-in account.
 */
public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private static JSONObject account;
    private static GoogleSignInAccount lastSignedInAccount;

    /**
     * Sets the Google account that signs in on the sign-in screen: {"id", "name", "email", "photo",
     * "player": {"name", "icon"}} ("player": its Play Games profile, if any); null: the user cancels.
     */
    public static synchronized void setAccount(JSONObject deviceAccount) {
        account = deviceAccount;
    }

    public static synchronized JSONObject getAccount() {
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount signedInAccount) {
        lastSignedInAccount = signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        String photo = data.getStringExtra("photo");
        GoogleSignInAccount signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("email"), data.getStringExtra("id_token"), photo == null ? null : Uri.parse(photo));
        setLastSignedInAccount(signedIn);
        return Tasks.forResult(signedIn);
    }
}
