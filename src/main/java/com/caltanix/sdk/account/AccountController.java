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

    protected abstract void loginWithBinding(CGAccountType type, Map<String, String> extraParams, CGAccount.tryBind binding, boolean bDisplayDialog);

    protected abstract void onLoginResult(JSONObject result);

    protected abstract void cancel();

    protected abstract void release();

    public abstract void logout();
}
