/*
 * Bridges Unity script calls to the CGAccount singleton and reports the results back to a named
 * Unity game object through UnitySendMessage. setGameObject must run first: it captures the
 * current activity, stores the target object name and registers the shared delegate with
 * CGAccount. Most action methods post their call onto the UI thread through that activity and
 * return at once; the outcome arrives later through a delegate callback. Integer account types
 * from Unity go through a fixed string table and then CGAccountType.fromString. The delegate turns
 * sessions and errors into JSON strings and sends them under fixed callback method names.
 */
package com.caltanix.sdk.unity3d;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// If a method is async and have return value in delegate, we return the value with json string representation.
public class CGAccountWrapper {

    /**
     * Set only by setGameObject and null until then, so any runOnUiThread method called earlier
     * throws NullPointerException.
     */
    private static Activity activity;
    /**
     * Read each time a message is sent, so calling setGameObject again sends later callbacks to
     * the new object.
     */
    private static String gameObject;

    /**
     * Single instance registered with CGAccount in setGameObject; bindEmail and registerWithEmail
     * also call it directly to report local validation failures.
     */
    static private CGAccount.Delegate delegate = new CGAccount.Delegate() {
        @Override
        public void onLoginSuccess(CGSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess", session.toJsonString());
        }

        @Override
        public void onLoginError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error.toJsonString());
        }

        @Override
        public void onLogout() {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLogout", "");
        }

        @Override
        public void onBindAccountSuccess(CGSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onBindAccountError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountError", error.toJsonString());
        }

        @Override
        public void onBindSocialInfo(boolean withSocialInfo, JSONArray arr) {
            // Without social info the predefined error's JSON is sent instead of a payload.
            if (!withSocialInfo) {
                UnityPlayer.UnitySendMessage(gameObject, "OnAccountGetBindInfoError", CGError.GetSocialBindINfoError.toJsonString());
                return;
            }

            // 添加fpid和social_detail两个字段
            JSONObject jsonObject = new JSONObject();
            // Success payload looks like {"fpid": ..., "social_detail": [...], "email": ...}; if a
            // JSONException occurs the stack trace is printed and Unity gets no callback at all.
            try {
                String fpid = CGAccount.getInstance().getSession().getFpid();
                jsonObject.put("fpid", fpid);
                jsonObject.put("social_detail", arr);
                // Email comes from local storage key "account_email" with a null default, and the
                // field is left out when it is missing or empty.
                String email = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "account_email", null);
                if (!TextUtils.isEmpty(email)) {
                    jsonObject.put("email", email);
                }
                UnityPlayer.UnitySendMessage(gameObject, "OnAccountGetBindInfoSucess", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindOrLoginWithConfirm(String currentAccountType) {
            // Sends the raw account type string, not JSON.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindOrLoginWithAgainConfirm", currentAccountType);
        }

        @Override
        public void onResetPasswordPending(String successInfo) {
            // A pending reset is reported under the ResetPasswordSuccess callback name, with the
            // info string unchanged.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordSuccess", successInfo);
        }

        @Override
        public void onResetPasswordError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordError", error.toJsonString());
        }

        @Override
        public void onCloseUserCenter() {
            // The session is fetched from the singleton at close time, not passed in.
            CGSession session = CGAccount.getInstance().getSession();
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountCloseUserCenter", session.toJsonString());
        }

        @Override
        public void onBindOrLoginSuccess(boolean isBind, CGSession session) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isbind", isBind);
                // The session is stored as a JSON string value, so Unity has to parse the nested
                // session text a second time.
                jsonObject.put("session", session.toJsonString());
                UnityPlayer.UnitySendMessage(gameObject, "onBindOrLoginSuccess", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindOrLoginError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "onBindOrLoginError", error.toJsonString());
        }
    };

    /**
     * Always asks for the short form; the result arrives later through onBindSocialInfo.
     */
    public static void getBindSocialInfo() {
        boolean short_info = true;
        CGAccount.getInstance().bindSocialInfo(short_info);
    }

    /**
     * Maps by array index, e.g. 0 gives "express", 10 gives "google" and 14 gives "platform";
     * indices 6 to 8 give an empty string, and anything outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String getAccountTypeFromInt(int type) {
        String[] accountTypeString = { "express", "email", "facebook", "vk", "wechat", "googleplus",
                "", "", "", "naver", "google", "cache", "apple", "twitter", "platform" };
        return accountTypeString[type];
    }

    public static void setGameObject(String name) {
        activity = ContextUtils.getCurrentActivity();
        gameObject = name;
        CGAccount.getInstance().setDelegate(delegate);
    }

    public static boolean isUserLoggedIn() {
        return CGAccount.getInstance().isUserLoggedIn();
    }

    public static void login() {
        // Posted to the UI thread; the outcome comes back through onLoginSuccess or onLoginError.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().login();
            }
        });
    }

    public static void login(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, type 1 becomes "email" and is then passed to fromString.
                CGAccountType loginType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().login(loginType);
            }
        });
    }

    public static void loginWithEmail(final String email, final String password) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike bindEmail and registerWithEmail, no local format or length check happens
                // here.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                CGAccount.getInstance().login(CGAccountType.Email, params);
            }
        });
    }

    public static void bindEmail(final String anEmail, final String aPassword) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before any SDK call: an empty address, or one that fails Android's email
                // pattern, is reported as EmailInvalid through the bind error callback.
                if(anEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(anEmail).matches() ) {
                    delegate.onBindAccountError(CGError.EmailInvalid);
                    return;
                }
                // A password under 6 characters, such as "abc12", is reported as PasswordLength
                // and nothing is sent.
                if(aPassword.isEmpty() || aPassword.length() < 6) {
                    delegate.onBindAccountError(CGError.PasswordLength);
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("email", anEmail);
                params.put("password", aPassword);
                CGAccount.getInstance().bind(CGAccountType.Email, params);
            }
        });
    }

    public static void registerWithEmail(final String anEmail, final String aPassword) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same checks as bindEmail, but failures go through onLoginError because
                // registration reports as a login.
                if(anEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(anEmail).matches() ) {
                    delegate.onLoginError(CGError.EmailInvalid);
                    return;
                }
                if(aPassword.isEmpty() || aPassword.length() < 6) {
                    delegate.onLoginError(CGError.PasswordLength);
                    return;
                }
                CGAccount.getInstance().register(anEmail, aPassword);
            }
        });
    }

    public static void createNewExpressAccount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().createNewExpressAccount();
            }
        });
    }

    public static void resetPassword(final String anEmail) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().resetPassword(anEmail);
            }
        });
    }

    public static void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().logout();
            }
        });
    }

    public static void bind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().bind();
            }
        });
    }

    public static void bind(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccountType bindType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().bind(bindType);
            }
        });
    }

    /**
     * 尝试绑定，不成功则登录
     */
    public static void bindOrLogin(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives through onBindOrLoginSuccess, carrying an isbind flag, or
                // through onBindOrLoginError.
                CGAccountType bindType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().tryBindElseLogin(bindType);
            }
        });
    }

    /**
     * 调用用户中心
     */
    public static void showUserCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CGAccount.getInstance().showUserCenter();
            }
        });
    }

    //=====================================================================
    //      以下接口属于“再次确认登录”相关接口
    //=====================================================================

    /**
     *  再次确认登录
     */
    public static void BindOrLoginWithAgainConfirmLogin(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type index is mapped the same way as in login(int).
                CGAccountType loginType = CGAccountType.fromString(getAccountTypeFromInt(type));
                CGAccount.getInstance().bindOrLoginWithConfirm(loginType);
            }
        });
    }

    public static void AgainConfirmLogin(final boolean loginFlag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the flag from Unity unchanged to CGAccount.confirmLogin.
                CGAccount.getInstance().confirmLogin(loginFlag);
            }
        });
    }
}
