/*
 * Signs a user in with a Google account and turns that account into a social-user JSON string for
 * the caller. initialize first checks that Google Play services are available, then reads the
 * config and builds a sign-in client. It also restores the last signed-in account into mAccount,
 * and a non-null mAccount is what counts as logged in. login either reuses that account or starts
 * the Google sign-in screen. The host must pass the activity result to onActivityResult to finish
 * a screen-based sign-in. Both paths end in handleSignInResult, which asks Google Play Games for
 * the current player and reports a SocialUser through the stored callback.
 */
package com.caltanix.sdk.social.google;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class CGGoogleHelper extends BaseSocialHelper {

    /**
     * Eagerly created singleton, so the stored callback, client and account are shared by every
     * caller of getInstance.
     */
    private static final CGGoogleHelper instance = new CGGoogleHelper();
    /**
     * Joins the two parts with a dot and gives "4.0.14.0.0"; it is used only in the module log
     * line.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    /**
     * Set by login and read later by onActivityResult, which runs after the sign-in screen closes;
     * it stays null if login was never called.
     */
    private CGCallback loginCallback;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Cached signed-in account; isUserLoggedIn is true exactly when this is non-null.
     */
    private GoogleSignInAccount mAccount;
    /**
     * Request code for startActivityForResult in login; onActivityResult handles only results that
     * carry it.
     */
    private static final int RC_GET_TOKEN = 9002;
    private static final String LOG_TAG = CGGoogleHelper.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);
    /**
     * Stays false unless the config sets is_use_google_signin, so the games sign-in options are
     * the default.
     */
    private boolean isUseGoogleSignIn = false;
    private String clientId;


    public static CGGoogleHelper getInstance() {
        return instance;
    }


    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        //module log
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        // Makes repeated initialize calls no-ops after a success, although the module log line
        // above is still printed on each call.
        if (isHelperInitialized()) return;
        this.helperConfig = helperConfig;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(ContextUtils.getCurrentActivity());
        // Without Play services no client is built and helperInitialized stays false, so a later
        // login reports GoogleSignInModeUnInit instead of crashing on a null client.
        if (result != ConnectionResult.SUCCESS) {
            //google play service is unsupported
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("initialize")
                    .eTag("social-init")
                    .errorCode(CGError.DeviceUnSupportGoogleService.getErrCode())
                    .logs(CGError.DeviceUnSupportGoogleService.toJsonString())
                    .build());
            helperInitialized = false;
            return;
        }

        // Configure sign-in to request the user's ID, email address, server auth code and ID token.
        if (helperConfig.has("is_use_google_signin"))
            isUseGoogleSignIn = helperConfig.getBoolean("is_use_google_signin");
        // getString throws JSONException when client_id is absent; the exception leaves initialize
        // before helperInitialized is set.
        clientId = helperConfig.getString("client_id");
        // Only logs a warning, so a malformed ID does not stop initialization.
        validateServerClientID(clientId);
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Google login type:%s", isUseGoogleSignIn ? "google signin" : "google game sigin"))
                .build());

        GoogleSignInOptions gso;
        // Both branches request the same server auth code, ID token and email; they differ only in
        // the base options.
        if (isUseGoogleSignIn) {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(clientId)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();
        } else {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(clientId)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();
        }
        mGoogleSignInClient = GoogleSignIn.getClient(ContextUtils.getCurrentActivity(), gso);
        // Restores a session from an earlier run, so isUserLoggedIn can be true right after
        // initialize and login can skip the sign-in screen.
        mAccount = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());
        helperInitialized = true;
    }

    @Override
    public void login(CGCallback callback) {
        loginCallback = callback;
        // The callback is stored before this check, so an uninitialized helper still reports its
        // error to the new caller.
        if (!isHelperInitialized()) {
            loginCallback.onError(CGError.GoogleSignInModeUnInit);
            return;
        }
        // Re-reads the last signed-in account so the profile comes from the current session. If
        // that account is now null, execution falls through to the sign-in screen.
        if (isUserLoggedIn()) {
            mAccount = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());
            if (mAccount != null) {
                handleSignInResult(loginCallback);
                return;
            }
        }
        // The outcome does not come back here; it arrives through onActivityResult with
        // RC_GET_TOKEN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_GET_TOKEN);
    }

    @Override
    public void userUpdate(CGCallback callback) {
        // Unlike login, this never shows the sign-in screen; without a cached and current account
        // it reports UserNotLoggedIn.
        if (isUserLoggedIn()) {
            mAccount = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());
            if (mAccount != null)
                handleSignInResult(callback);
            else
                callback.onError(CGError.UserNotLoggedIn);
        } else
            callback.onError(CGError.UserNotLoggedIn);
    }

    @Override
    public void logout() {
        if (mGoogleSignInClient != null) {
            // Cleared before signOut finishes, so isUserLoggedIn is false at once; the
            // asynchronous result is only logged.
            mAccount = null;
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(ContextUtils.getCurrentActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            boolean isSignedOut = task.isSuccessful();
                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("signOut(): " + (isSignedOut ? "success" : "failed"))
                                    .build());
                        }
                    });
        } else {
            // A null client means initialize never completed successfully.
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Google SignIn logout fail")
                    .build());
        }
    }

    @Override
    public boolean isUserLoggedIn() {
        return mAccount != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so other components can use
        // startActivityForResult too.
        if (requestCode == RC_GET_TOKEN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed; otherwise mAccount
                // holds the new account.
                mAccount = task.getResult(ApiException.class);
                handleSignInResult(loginCallback);
            } catch (final ApiException e) {
                e.printStackTrace();
                // Every ApiException is reported as GoogleSignInUserCancel; the real status code
                // goes only to the log below.
                if (loginCallback != null) {
                    loginCallback.onError(CGError.GoogleSignInUserCancel);
                }
                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("onActivityResult")
                        .eTag("social-login")
                        .eventParams("google")
                        .currentState("fail")
                        .errorCode(e.getStatusCode())
                        .logs(String.format("google signInResult:signInResult:failed msg=%s", e.getMessage()))
                        .build());
            }
        }
    }

    /**
     * Turns mAccount into a SocialUser. The Games player lookup is asynchronous, so the callback
     * fires later, on completion.
     */
    private void handleSignInResult(final CGCallback callback) {
        if (mAccount == null) {
            callback.onError(CGError.LoginFailed);
            return;
        }

        Games.getPlayersClient(ContextUtils.getCurrentActivity(), mAccount).getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        // mAccount is read when the player task completes, not when
                        // handleSignInResult was called.
                        String userId = mAccount.getId();
                        String displayName = mAccount.getDisplayName();
                        String email = mAccount.getEmail();
                        Uri profileUrl = mAccount.getPhotoUrl();
                        String idToken = mAccount.getIdToken();
                        // A successful player lookup overrides the account's display name, and its
                        // icon image when it has one. For example, account name "A" with player
                        // name "B" gives "B". A failed lookup keeps the account values.
                        if (task != null && task.isSuccessful()) {
                            Player player = task.getResult();
                            displayName = player.getDisplayName();
                            if (player.hasIconImage())
                                profileUrl = player.getIconImageUri();
                        }

                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("devlog, display name:" + displayName)
                                .build());

                        // A missing photo becomes a null URL string; the fourth field is always
                        // null for this provider.
                        SocialUser user = new SocialUser(userId, profileUrl == null ? null : profileUrl.toString(), displayName, null, email, idToken);

                        mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("handleSignInResult")
                                .eTag("social-login")
                                .eventParams("google")
                                .currentState("success")
                                .logs("Google Plus Login Success user.toJson = " + user.toJson())
                                .build());
                        callback.onSuccess(user.toJson());
                    }
                });
    }

    /**
     * Trims and then checks the suffix: " x.apps.googleusercontent.com " passes, while
     * "x.apps.example.com" only produces a log message.
     */
    private void validateServerClientID(String serverClientId) {
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(message)
                    .build());
        }
    }

    @Override
    public String getPlatformName() {
        return "google";
    }

}
