/*
 * Keeps one shared session object in step with a passport service through login, binding, logout
 * and validity checks. login and loginWithBinding send the caller's params with
 * PassportRequest.sendRequest. On success each either reports a bound-to-other error, when an
 * active session meets a different fpid, or clears the session, refills it from the params and the
 * response, saves it, and notifies CGAccount or the bind callback. checkSession settles validity
 * locally or through checkSessionOnNet, and onLoginResult merges social profile fields into the
 * session. Every method works on the static session taken once at class load and returns at once
 * when it is null.
 */
package com.caltanix.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe 账号的会话管理
 */
class AccountSessionManager extends AccountController {
    /**
     * Shared by every instance because it is static, and assigned once in the static block below.
     * Each entry point checks it for null before touching it, so a null here turns them all into
     * silent no-ops.
     */
    private static CGSession session;

    private static CGLogUtil logger = new CGLogUtil("account", AccountSessionManager.class.getSimpleName());

    static {
        // Runs once when the class loads, so every later method works on whatever object
        // getInstance returned at that moment.
        session = CGSession.getInstance();
    }

    /**
     * Copies the JSON with credential fields masked so they don't end up in logs
     */
    private static String maskCredentials(JSONObject source) {
        // Parsing the serialized text gives a separate object, so the masking below never changes
        // the JSON the caller still holds. Only top-level keys are replaced, and only when
        // present.
        try {
            JSONObject copy = new JSONObject(source.toString());
            if (copy.has("session_key")) {
                copy.put("session_key", "***");
            }
            if (copy.has("access_token")) {
                copy.put("access_token", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            // A parse failure yields an empty string rather than an exception, so a logging call
            // never breaks the login flow.
            return "";
        }
    }

    /**
     * Logout the login account
     */
    @Override
    public void logout() {
        // Without a session there is nothing to clear, so no social logout is attempted either.
        if (session == null) {
            return;
        }

        CGAccountType accountType = session.getAccountType();

        // Social accounts also hold a login in the social module. It is asked by API name to log
        // out of the matching social_type before the local session is wiped.
        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
            Bundle bundle = new Bundle();
            bundle.putString("social_type", accountType.getSocialType());
            CGSdk.callApi("Social.logout",
                    new Class[]{Bundle.class}, bundle);
        }
        // Runs for every account group, after any social logout.
        session.clear();
    }

    /**
     * Login for the network
     *
     * @param accountType The type of account
     * @param params      The parameters of HTTP post
     */
    @Override
    protected void login(final CGAccountType accountType, final Map<String, String> params) {
        if (session == null) {
            return;
        }

        // Both values are captured before the request goes out, so the callback compares against
        // the state at send time. loggedIn also decides later whether results go to the login or
        // the bind handlers of CGAccount.
        final boolean loggedIn = session.isActive();
        final String currentFpid = session.getFpid();

        PassportRequest.sendRequest(params,
                new PassportRequest.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {

                        // Built from the request params only for masked logging. It is replaced
                        // below if a bound-to-other error needs an extra payload.
                        JSONObject json = new JSONObject(params);

                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("authenticate")
                                .eTag("account-login-callback")
                                .eventParams(maskCredentials(json))
                                .currentState("success")
                                .logs("[caltanix] login:" + maskCredentials(data))
                                .build());

                        try {

                            // An active session plus a response fpid that differs means the
                            // credentials belong to another account. For example, a current fpid
                            // "A" and a response fpid "B" take this branch and leave the session
                            // untouched. Equal fpids, or a response without fpid, fall through and
                            // rebuild the session.
                            if (loggedIn && data.has("fpid")) {
                                String newFpid = data.getString("fpid");
                                if (!currentFpid.equals(newFpid)) {
                                    if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("social_type", accountType.getSocialType());
                                        CGSdk.callApi("Social.logout",
                                                new Class[]{Bundle.class}, bundle);
                                    }

                                    // The error extra carries only platform_id from the request
                                    // and the conflicting fpid as bound_id. Each key is added only
                                    // when a value exists.
                                    json = new JSONObject();
                                    if (params.containsKey("platform_id")) {
                                        json.put("platform_id", params.get("platform_id"));
                                    }
                                    if (!TextUtils.isEmpty(newFpid)) {
                                        json.put("bound_id", newFpid);
                                    }
                                    CGError err;
                                    // Facebook, Naver and Google get their own error codes. Every
                                    // other type, including those not listed here, gets the
                                    // generic AccountBoundToOther.
                                    switch (accountType) {
                                        case Facebook:
                                            err = CGError.FacebookAccountBoundToOther;
                                            break;
                                        case Naver:
                                            err = CGError.NaverAccountBoundToOther;
                                            break;
                                        case Google:
                                            err = CGError.GoogleAccountBoundToOther;
                                            break;
                                        default:
                                            err = CGError.AccountBoundToOther;
                                            break;
                                    }
                                    err.setExtra(json.toString());
                                    CGAccount.getInstance().onBindError(err);
                                    // Returns without clearing or saving, so the current session
                                    // stays as it was and only onBindError is called.
                                    return;
                                }
                            }

                            // Clearing first ensures that no field from the previous account
                            // survives into the new session. The account type must be set again
                            // right after.
                            session.clear();
                            session.setAccountType(accountType);

                            // Stays null for Express or Platform logins whose response has no
                            // email. That null is what the user update below receives.
                            String accountBindType = null;
                            // Identity comes from a different place per group. Social and Email
                            // read it from the request params. Express and Platform take an email
                            // from the response and are retyped as Email when that email is
                            // present and not null.
                            if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                                session.setSnsId(params.get("platform_id"));
                                session.setSnsPlatform(accountType.name());
                                session.setSnsName(params.get("platform_name"));
                                session.setSnsAccessToken(params.get("access_token"));

                                session.setEmail(params.get("platform_email"));
                                accountBindType = params.get("social_type");
                            } else if (accountType.getGroup().equals(CGAccountType.Group.Email)) {
                                session.setEmail(params.get("email"));
                                accountBindType = "email";
                            } else if (accountType.getGroup().equals(CGAccountType.Group.Express)
                                    || accountType.getGroup().equals(CGAccountType.Group.Platform)) {
                                if (data.has("email") && !data.isNull("email")) {
                                    session.setAccountType(CGAccountType.Email);
                                    session.setEmail(data.getString("email"));
                                    accountBindType = "email";
                                }
                            }

                            // Any of these three required keys missing makes getString or getLong
                            // throw. Control then jumps to the catch block, with the session
                            // already cleared and partly filled but not saved.
                            session.setFpid(data.getString("fpid"));
                            session.setSessionKey(data.getString("session_key"));
                            // Expiry is stored as absolute epoch seconds. For example, a current
                            // time of 1700000000000 ms becomes 1700000000 s, and adding a
                            // session_expire_in of 3600 gives 1700003600.
                            session.setExpireOn(System.currentTimeMillis() / 1000
                                    + data.getLong("session_expire_in"));
                            session.setState(CGSession.State.Active);

                            // The stored account_email mirrors the response. It is wiped when the
                            // response lacks an email or holds null, so an older account's email
                            // does not persist.
                            if (data.has("email") && !data.isNull("email")) {
                                LocalStorageUtils.save(ContextUtils.getCurrentActivity(),
                                        "account_email", data.getString("email"));
                            } else {
                                LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "account_email");
                            }

                            // Saved only after every field and the Active state are set, so the
                            // persisted copy is complete.
                            session.save();

                            // A created_ts that is missing or exactly "0" skips both the user
                            // update and the stored record. Otherwise the seconds string is turned
                            // into milliseconds, so "1700000000" is stored as 1700000000000 next
                            // to the fpid.
                            if (data.has("created_ts") && !"0".equals(data.getString("created_ts"))) {
                                ContextUtils.getCurrentUser().update(
                                        accountBindType,
                                        session.getSnsId(),
                                        session.getEmail(),
                                        data.getString("created_ts"));
                                JSONObject object = new JSONObject();
                                object.put("fpid", session.getFpid());
                                object.put("created_ts", Long.parseLong(data.getString("created_ts"), 10) * 1000);

                                logger.logToTerminal(logger.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("created_ts:" + object.toString())
                                        .build());

                                LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "created_ts", object.toString());
                            }

                            String fpid = data.getString("fpid");
                            // is_new must be present and true for the new-user event. A missing
                            // key counts as an existing user.
                            if (data.has("is_new") && data.getBoolean("is_new")) {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("authenticate")
                                        .eTag("account-login-callback")
                                        .eventParams(accountType.getSocialType())
                                        .currentState("success")
                                        .logs("new_user fpid" + fpid)
                                        .build());
                                CGSdk.logNewUser(fpid);

                            } else {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("authenticate")
                                        .eTag("account-login-callback")
                                        .eventParams(accountType.getSocialType())
                                        .currentState("success")
                                        .logs("not new_user fpid" + fpid)
                                        .build());
                            }

                            // The flag captured before the request picks the outcome. A session
                            // that was not active becomes a login success. An already active
                            // session with the same fpid becomes a bind success.
                            if (!loggedIn) {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("authenticate")
                                        .eTag("account-login-callback")
                                        .eventParams(accountType.getSocialType())
                                        .currentState("success")
                                        .logs("login success session:" + session.toJsonString())
                                        .build());

                                CGAccount.getInstance().onLoginSuccess(session);

                            } else {
                                CGAccount.getInstance().onBindSuccess(session);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logger.logToTerminal(logger.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                                    .methodName("authenticate")
                                    .eTag("account-login-callback")
                                    .eventParams(accountType.getSocialType())
                                    .currentState("fail")
                                    .logs("onLoginError error ： " + e.getMessage())
                                    .build());

                            // A parse failure is routed the same way as the success callbacks, to
                            // the login or bind error handler depending on the earlier state.
                            if (!loggedIn) {
                                CGAccount.getInstance().onLoginError(CGError.FailedToParseAccountResponse);
                            } else {
                                CGAccount.getInstance().onBindError(CGError.FailedToParseAccountResponse);
                            }
                        }
                    }

                    @Override
                    public void onError(CGError err) {

                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("authenticate")
                                .eTag("account-login-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("fail")
                                .logs("login error:" + err.toJsonString())
                                .build());

                        // Transport or server errors reach the same handler pair, chosen by
                        // whether a session was active when the request was sent.
                        if (!loggedIn) {
                            CGAccount.getInstance().onLoginError(err);
                        } else {
                            CGAccount.getInstance().onBindError(err);
                        }
                    }
                });
    }

    /**
     * Works like login but reports only to the optional tryBind callback, never to CGAccount's
     * login or bind handlers. A true logoutBeforeTryBinding skips the fpid conflict check
     * entirely, records a user logout and then replaces the session with the response's account.
     */
    @Override
    protected void loginWithBinding(final CGAccountType accountType, final Map<String, String> params, final CGAccount.tryBind callback, final boolean logoutBeforeTryBinding) {
        if (session == null) {
            return;
        }

        // Captured at send time, so the conflict check compares against the fpid that was active
        // before the request.
        final boolean loggedIn = session.isActive();
        final String currentFpid = session.getFpid();
        PassportRequest.sendRequest(params,
                new PassportRequest.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("authenticate")
                                .eTag("account-bind-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("success")
                                .logs("[caltanix] login:" + maskCredentials(data))
                                .build());
                        try {
                            if (!logoutBeforeTryBinding) {
                                if (loggedIn && data.has("fpid")) {
                                    String newFpid = data.getString("fpid");
                                    if (!currentFpid.equals(newFpid)) {
                                        // The social module is logged out only when no callback
                                        // was given. With a callback, the social login stays in
                                        // place for the caller to handle.
                                        if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                                            if (callback == null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("social_type", accountType.getSocialType());
                                                CGSdk.callApi("Social.logout",
                                                        new Class[]{Bundle.class}, bundle);
                                            }
                                        }
                                        String platformId = null;
                                        if (params.containsKey("platform_id")) {
                                            platformId = params.get("platform_id");
                                        }
                                        // Unlike login, Twitter has its own code here. Any other
                                        // type still falls back to AccountBoundToOther.
                                        CGError err;
                                        switch (accountType) {
                                            case Facebook:
                                                err = CGError.FacebookAccountBoundToOther;
                                                break;
                                            case Naver:
                                                err = CGError.NaverAccountBoundToOther;
                                                break;
                                            case Google:
                                                err = CGError.GoogleAccountBoundToOther;
                                                break;
                                            case Twitter:
                                                err = CGError.TwitterAccountBoundToOther;
                                                break;
                                            default:
                                                err = CGError.AccountBoundToOther;
                                                break;
                                        }
                                        // The extra is just the platform id string, which may be
                                        // null when the request lacked platform_id.
                                        err.setExtra(platformId);
                                        // Writes the conflicting fpid back into the caller's
                                        // params map, which must therefore be mutable. The caller
                                        // can read it after tryBindError.
                                        if (newFpid != null) {
                                            params.put("fpid", newFpid);
                                        } else {
                                            params.put("fpid", "");
                                        }
                                        if (callback != null) {
                                            callback.tryBindError(err);
                                        }
                                        // Leaves the current session untouched. With a null
                                        // callback the conflict is reported to no one.
                                        return;
                                    }
                                }
                            } else {
                                // Runs only on the logout-first path, just before the old session
                                // is cleared and replaced.
                                CGSdk.logUserLogout();
                            }
                            session.clear();
                            session.setAccountType(accountType);

                            String accountBindType = null;
                            if (accountType.getGroup().equals(CGAccountType.Group.Social)) {
                                session.setSnsId(params.get("platform_id"));
                                session.setSnsPlatform(accountType.name());
                                session.setSnsName(params.get("platform_name"));
                                session.setSnsAccessToken(params.get("access_token"));

                                session.setEmail(params.get("platform_email"));
                                accountBindType = params.get("social_type");
                            } else if (accountType.getGroup().equals(CGAccountType.Group.Email)) {
                                session.setEmail(params.get("email"));
                                accountBindType = "email";
                            } else if (accountType.getGroup().equals(CGAccountType.Group.Express)) {
                                if (data.has("email") && !data.isNull("email")) {
                                    session.setAccountType(CGAccountType.Email);
                                    session.setEmail(data.getString("email"));
                                    accountBindType = "email";
                                }
                            }

                            // A missing fpid, session_key or session_expire_in throws and reaches
                            // the catch block after the session has already been cleared.
                            session.setFpid(data.getString("fpid"));
                            session.setSessionKey(data.getString("session_key"));
                            session.setExpireOn(System.currentTimeMillis() / 1000
                                    + data.getLong("session_expire_in"));
                            session.setState(CGSession.State.Active);

                            if (data.has("email") && !data.isNull("email")) {
                                LocalStorageUtils.save(ContextUtils.getCurrentActivity(),
                                        "account_email", data.getString("email"));
                            } else {
                                LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "account_email");
                            }

                            // Persisted before the created_ts record and before the callback, so
                            // tryBindSuccess sees the saved state.
                            session.save();

                            if (data.has("created_ts") && !"0".equals(data.getString("created_ts"))) {
                                ContextUtils.getCurrentUser().update(
                                        accountBindType,
                                        session.getSnsId(),
                                        session.getEmail(),
                                        data.getString("created_ts"));

                                JSONObject object = new JSONObject();
                                object.put("fpid", session.getFpid());
                                // Seconds are scaled to milliseconds, the same way as in login.
                                object.put("created_ts", Long.parseLong(data.getString("created_ts"), 10) * 1000);
                                logger.logToTerminal(logger.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("created_ts:" + object.toString())
                                        .build());

                                LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "created_ts", object.toString());
                            }

                            String fpid = data.getString("fpid");
                            if (data.has("is_new") && data.getBoolean("is_new")) {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("authenticate")
                                        .eTag("account-bind-callback")
                                        .eventParams(accountType.getSocialType())
                                        .currentState("success")
                                        .logs("new_user fpid :" + fpid)
                                        .build());
                                CGSdk.logNewUser(fpid);

                            } else {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("authenticate")
                                        .eTag("account-bind-callback")
                                        .eventParams(accountType.getSocialType())
                                        .currentState("success")
                                        .logs("not new_user fpid :" + fpid)
                                        .build());
                            }
                            // The only success notification on this path. Without a callback the
                            // new session is saved silently.
                            if (callback != null) {
                                callback.tryBindSuccess(session);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logger.logToTerminal(logger.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("authenticate")
                                    .eTag("account-bind-callback")
                                    .eventParams(accountType.getSocialType())
                                    .currentState("fail")
                                    .errorCode(CGError.FailedToParseAccountResponse.getErrCode())
                                    .logs("onLoginError error  =" + e.getMessage())
                                    .build());

                            // Parse failures reach only the callback. The partly rebuilt session
                            // is not saved.
                            if (callback != null) {
                                callback.tryBindError(CGError.FailedToParseAccountResponse);
                            }
                        }
                    }

                    @Override
                    public void onError(CGError err) {
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("authenticate")
                                .eTag("account-bind-callback")
                                .eventParams(accountType.getSocialType())
                                .currentState("fail")
                                .errorCode(err.getErrCode())
                                .logs("login error:" + err.toJsonString())
                                .build());

                        // Request errors leave the session unchanged and go only to the callback,
                        // if there is one.
                        if (callback != null) {
                            callback.tryBindError(err);
                        }
                    }
                });
    }

    /**
     * Processing the SDK callback login results, this method is called internally within the SDK
     */
    @Override
    protected void onLoginResult(JSONObject user) {
        if (session == null) {
            return;
        }

        // Reads the type from the current session rather than from the user data, so a session
        // must already be set up before this runs.
        CGAccountType accountType = session.getAccountType();
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("login")
                .eTag("account-login-callback")
                .eventParams(accountType.getSocialType())
                .currentState("success")
                .logs("Social Login Success user.toJson = " + user.toString())
                .build());
        try {
            // Rebuilds the sns id in the platform:uid form to compare with the stored one. For
            // example, a platform "X" and a uid "123" give "X:123". A missing uid throws and is
            // logged below.
            String uid = String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid"));
            // A mismatch returns quietly, so profile data from another account never overwrites
            // this session.
            if (!uid.equals(session.getSnsId())) {
                // 接口返回的数据 用户信息与 CG账号 不符
                return;
            }

            // Only email and name are merged, each only when present. The session is not saved
            // here.
            if (user.has("email")) {
                session.setEmail(user.getString("email"));
            }
            if (user.has("name")) {
                session.setSnsName(user.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("login")
                    .eTag("account-login-callback")
                    .eventParams(accountType.getSocialType())
                    .currentState("fail")
                    .errorCode(CGError.ErrorUnspecific.getErrCode())
                    .logs("Social Login error ： " + e.getMessage())
                    .build());
        }
    }

    /**
     * Logs out and notifies the account module
     */
    @Override
    protected void logoutAndNotify() {
        // Logs out first, so the listener sees an already cleared session when onLogout fires.
        logout();
        CGAccount.getInstance().onLogout();
    }

    /**
     * Resolves the local session's validity and reports the result to the account module
     */
    @Override
    protected void checkSession() {
        if (session == null) {
            return;
        }
        // A zero or negative expiry is taken as no usable session. The state becomes Opened and
        // false is reported without any network call.
        if (session.getExpireOn() <= 0) {
            session.setState(CGSession.State.Opened);
            CGAccount.getInstance().onSessionChecked(false);
            return;
        }

        // The account module's flag picks the check. Enabled means a server round trip, disabled
        // means trusting the local isActive state.
        if (CGAccount.getInstance().isEnableCheckSession()) {
            checkSessionOnNet();
        } else {
            CGAccount.getInstance().onSessionChecked(session.isActive());
        }
    }

    /**
     * Checks the session's validity with the server
     */
    protected void checkSessionOnNet() {
        if (session == null) {
            return;
        }

        // The server check sends only the method name and the stored session key.
        Map<String, String> params = new HashMap<>();
        params.put("method", "check_session");
        params.put("session_key", session.getSessionKey());

        // Captured before the request, since the callback reads it. It may be null, which every
        // use below guards against.
        final CGAccountType accountType = session.getAccountType();
        PassportRequest.sendRequestWithEndpoint(params, true, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("checkSessionToNet")
                        .eTag("check_session")
                        .eventParams(accountType != null ? accountType.getSocialType() : null)
                        .logs("session check：" + data.toString())
                        .build());
                try {
                    // A response without fpid, or with a different one, means the stored session
                    // no longer matches. The session is cleared and false is reported.
                    if (!data.has("fpid") || !data.getString("fpid").equals(session.getFpid())) {
                        session.clear();
                        CGAccount.getInstance().onSessionChecked(false);
                        return;
                    }
                    // For social accounts the server's word is not enough. The social module must
                    // also report the user as logged in for the session to count as Active.
                    if (accountType != null && CGAccountType.Group.Social.equals(accountType.getGroup())) {
                        Bundle b = new Bundle();
                        b.putString("social_type", accountType.getSocialType());
                        if ((boolean) CGSdk.callApi("Social.isUserLoggedIn", new Class[]{Bundle.class}, b)) {
                            session.setState(CGSession.State.Active);
                            CGAccount.getInstance().onSessionChecked(true);
                        } else {
                            session.setState(CGSession.State.Opened);
                            // With switching enabled, control passes to switchToBoundAccount, and
                            // no onSessionChecked call is made on this path.
                            if (CGAccount.getInstance().isEnableSwitchToBoundAccount()) {
                                CGAccount.getInstance().switchToBoundAccount();
                            } else {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("checkSessionToNet")
                                        .eTag("check_session")
                                        .eventParams(accountType != null ? accountType.getSocialType() : null)
                                        .logs("Social session expired")
                                        .build());
                                CGAccount.getInstance().onSessionChecked(false);
                            }
                        }
                    } else {
                        // Non-social accounts, or a null type, are marked Active on the server's
                        // fpid match alone.
                        session.setState(CGSession.State.Active);
                        CGAccount.getInstance().onSessionChecked(true);
                    }
                } catch (JSONException e) {
                    // A parse failure sets Opened and then clears the session, so the stored
                    // credentials are dropped before false is reported.
                    e.printStackTrace();
                    session.setState(CGSession.State.Opened);
                    session.clear();
                    CGAccount.getInstance().onSessionChecked(false);
                }
            }

            @Override
            public void onError(CGError err) {
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("checkSessionToNet")
                        .eTag("check_session")
                        .errorCode(err.getErrCode())
                        .logs("session check error：" + err.toJsonString())
                        .build());
                // Unlike the mismatch and parse paths, a request error only sets Opened and keeps
                // the stored fields for a later check.
                session.setState(CGSession.State.Opened);
                CGAccount.getInstance().onSessionChecked(false);
            }
        });
    }
}
