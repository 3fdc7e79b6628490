package com.caltanix.sdk.payment;

import android.content.Intent;

import com.caltanix.sdk.BaseModule;

import java.util.Map;

import org.json.JSONObject;

/**
 * A helper class to handle , all in one payment mode, all helper class please extends this class
 */
public abstract class BasePaymentHelper extends BaseModule {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;
    /**
     * helper initialize
     *
     * @param config config
     */
    @Override
    public abstract void initialize(JSONObject config) throws Exception;

    /**
     * if helper initialize success, can accept buy call from game
     *
     * @return return true, helper is available. return false, helper is disabled
     */
    public abstract boolean canMakePurchases();

    /**
     * called with the payment parameters; does nothing by default
     *
     * @param params payment parameters
     */
    public void onPayment(Map<String, String> params) {

    }

    /**
     * Lifecycle callbacks default to no-ops. CGPayment forwards every lifecycle call to each
     * registered helper, so a subclass overrides only the callbacks its payment channel needs and
     * inherits silent defaults for the rest.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
    @Override
    public void onPause() {
    }
    @Override
    public void onResume() {
    }
    @Override
    public void onStart() {
    }
    @Override
    public void onStop() {
    }

}
