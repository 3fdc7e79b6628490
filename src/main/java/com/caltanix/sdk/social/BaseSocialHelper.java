package com.caltanix.sdk.social;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;

import org.json.JSONObject;

/**
 * A helper class to handle one social platform, all social helper classes please extend this class
 */
public abstract class BaseSocialHelper extends BaseModule {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * helper initialize
     *
     * @param helperConfig config of this helper
     */
    @Override
    public abstract void initialize(JSONObject helperConfig) throws Exception;

    /**
     * social login, the user comes back through the callback
     */
    public abstract void login(CGCallback callback);

    /**
     * refresh the data of the logged in social user
     */
    public abstract void userUpdate(CGCallback callback);

    public abstract void logout();

    public abstract boolean isUserLoggedIn();

    /**
     * @return the platform key of the helper, e.g. "fb", "google", "naver"
     */
    public abstract String getPlatformName();
}
