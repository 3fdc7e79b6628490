package com.caltanix.sdk.payment;

import com.caltanix.example.UnityHost;
import com.caltanix.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CdkeyExchangeTest {

    @Test
    public void exchangeHandsBackTheKeyAndTheGamesSign() throws Exception {
        LocalServer server = LocalServer.start();
        PaymentGame.start(server);
        assertEquals(true, UnityHost.call("CGCdkeyWrapper.cdKeyCanMakePurchases"));

        UnityHost.call("CGCdkeyWrapper.exchange ACME-WELCOME-2026 sign-1 'server 3 role 42' '' true");
        UnityHost.settle();
        server.stop();
        assertEquals("{\"cd_key\":\"ACME-WELCOME-2026\",\"through_cargo\":\"sign-1\"}", UnityHost.message("OnCDKeyExchangeSuccess"));
        JSONObject exchange = PaymentGame.request(server, "/cdkey", 0);
        assertEquals("100001", exchange.getString("uid"));
        assertEquals("server 3 role 42", exchange.getString("extra"));
    }
}
