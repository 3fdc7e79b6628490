package com.caltanix.sdk.caffeine;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public String getHelperName() {
        return this.getClass().getSimpleName().replace("CG|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public void onUserLogin(String playerID) {}

    public void onStart() {}

    public void onResume(){}
}
