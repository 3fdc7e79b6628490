package com.caltanix.sdk.payment;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabNoUserTest {

    @Test
    public void startHelperNeedsProductsAndALoggedInUser() throws Exception {
        UnityHost.launch();
        UnityHost.call("CGGoogleiabWrapper.setGameObject GameManager");
        UnityHost.call("CGGoogleiabWrapper.startHelper");
        assertEquals(CGError.GoogleBillingProductListIsNullFormGame.getErrCode(),
                new JSONObject(UnityHost.message("OnPaymentInitializeError")).getInt("errorCode"));

        UnityHost.call("CGGoogleiabWrapper.startHelper [\"gem_100\"]");
        assertEquals(CGError.InitGoogleIabFailedUnLogin.getErrCode(),
                new JSONObject(UnityHost.message("OnPaymentInitializeError")).getInt("errorCode"));
    }
}
