package com.caltanix.sdk.support;

import com.caltanix.sdk.BaseModule;

import org.json.JSONObject;

/**
 * A helper of the support module (helpshift, rating, robot); all support helpers extend this class
 */
public abstract class BaseSupportHelper extends BaseModule {

    /**
     * helper initialize
     *
     * @param config the helper's config
     */
    @Override
    public abstract void initialize(JSONObject config) throws Exception;

}
