// Stand-in for the Naver Login SDK's com.nhn.android.naverlogin.OAuthLogin.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its login screen signs in the Naver user a test's own call has set (setAccount), else the user cancels; requestApi
 * answers the profile API (/v1/nid/me) for that user's token.
 */
public class OAuthLogin {
    private static final String PROFILE_API = "https://openapi.naver.com/v1/nid/me";

    private static final OAuthLogin instance = new OAuthLogin();

    private static JSONObject account;

    private String clientId;
    private String accessToken;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /**
     * Sets the Naver user who signs in on the login screen: {"id", "nickname", "profile_image", ...}; null: the user cancels.
     */
    public static synchronized void setAccount(JSONObject profile) {
        account = profile;
    }

    public static synchronized JSONObject getAccount() {
        return account;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        JSONObject user = getAccount();
        boolean success = clientId != null && user != null;
        if (success) {
            accessToken = "AAAAN" + clientId.hashCode() + user.optString("id") + Long.toHexString(System.nanoTime());
        }
        handler.sendEmptyMessage(success ? 1 : 0);
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized boolean logoutAndDeleteToken(Context context) {
        boolean hadToken = accessToken != null;
        accessToken = null;
        return hadToken;
    }

    public String requestApi(Context context, String token, String url) {
        try {
            JSONObject answer = new JSONObject();
            JSONObject user = getAccount();
            if (!PROFILE_API.equals(url)) {
                return answer.put("resultcode", "404").put("message", "Not Found").toString();
            }
            if (token == null || !token.equals(getAccessToken(context))) {
                // the API gateway turns away a missing or unknown token before the profile service sees it
                return answer.put("errorMessage", "Authentication failed").put("errorCode", "024").toString();
            }
            if (user == null) {
                return answer.put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            return answer.put("resultcode", "00").put("message", "success").put("response", user).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
