// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its login screen signs in the Facebook user a test's own call has set (setAccount), granting the permissions asked;
 * with no user set, the user cancels.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private static JSONObject account;
    private static JSONArray friends;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Sets the Facebook user who signs in on the login screen ({"id", "name", "email", "gender", "link",
     * "picture": {"data": {"url"}}}) and the friends the Graph API gives for that user; null: the user cancels.
     */
    public static synchronized void setAccount(JSONObject user, JSONArray userFriends) {
        account = user;
        friends = userFriends;
    }

    public static synchronized JSONObject getAccount() {
        return account;
    }

    public static synchronized JSONArray getFriends() {
        return friends;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        CallbackManagerImpl.registerStaticCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, null);
            }
        });

        JSONObject user = getAccount();
        if (user == null) {
            FacebookActivity.startForResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        String userId = user.optString("id");
        Set<String> granted = new HashSet<>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        if (permissions != null) {
            granted.addAll(permissions);
        }
        Intent result = new Intent()
                .putExtra("user_id", userId)
                .putExtra("access_token", "EAAB" + userId + Long.toHexString(System.nanoTime()))
                .putStringArrayListExtra("permissions", new ArrayList<>(granted));
        FacebookActivity.startForResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, result);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    data.getStringArrayListExtra("permissions"), new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(accessToken.getUserId()));
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }
}
