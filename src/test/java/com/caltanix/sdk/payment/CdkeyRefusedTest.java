package com.caltanix.sdk.payment;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGError;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CdkeyRefusedTest {

    private static int exchange(String args) throws Exception {
        UnityHost.call("CGCdkeyWrapper.exchange " + args);
        UnityHost.settle();
        return new JSONObject(UnityHost.message("OnCDKeyExchangeError")).getInt("errorCode");
    }

    @Test
    public void emptyUnknownReusedAndRolelessKeysAreRefused() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        assertEquals(CGError.CdKeyIsEmptyFailed.getErrCode(), exchange("'' sign-1 role-9 '' false"));
        assertEquals(CGError.CdKeyNotExistError.getErrCode(), exchange("ACME-NOPE sign-1 role-9 '' false"));
        assertEquals(CGError.CdKeySDKParamsDismissError.getErrCode(), exchange("ACME-GOLD-0001 sign-1 '' '' true"));
        UnityHost.call("CGCdkeyWrapper.exchange ACME-GOLD-0001 sign-1 role-9 '' true");
        assertEquals(CGError.CdKeyCodeReusedError.getErrCode(), exchange("ACME-GOLD-0001 sign-2 role-9 '' true"));
        server.stop();
    }
}
