/*
 * Abstract account controller reached through one static slot: setInstance stores a concrete
 * subclass and getInstance returns it, or null before any set. The login, binding, result and
 * session methods are protected hooks for that subclass, and only logout is public.
 */
package com.caltanix.sdk.account;

import java.util.Map;

import org.json.JSONObject;

public abstract class AccountController {

    private static AccountController instance;

    public static void setInstance(AccountController instance){
        AccountController.instance = instance;
    }

    public static AccountController getInstance(){
        return instance;
    }

    protected abstract void login(CGAccountType type, Map<String, String> extraParams);

    protected abstract void loginWithBinding(CGAccountType type, Map<String, String> extraParams, CGAccount.tryBind callback, boolean logoutBeforeTryBinding);

    protected abstract void onLoginResult(JSONObject result);

    protected abstract void logoutAndNotify();

    protected abstract void checkSession();

    public abstract void logout();
}
