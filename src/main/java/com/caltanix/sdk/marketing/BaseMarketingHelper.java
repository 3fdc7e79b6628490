package com.caltanix.sdk.marketing;

import com.caltanix.sdk.BaseModule;

import org.json.JSONObject;

/**
 * A helper class of the marketing module; all marketing helpers extend this class
 */
public abstract class BaseMarketingHelper extends BaseModule {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    /**
     * helper initialize
     *
     * @param config config
     */
    @Override
    public abstract void initialize(JSONObject config) throws Exception;

}
