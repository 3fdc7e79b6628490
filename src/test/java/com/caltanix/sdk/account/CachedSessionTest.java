package com.caltanix.sdk.account;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * login() with a cached session: check_session on the passport server decides whether it logs in by itself.
 */
public class CachedSessionTest extends Game {
    @Test
    public void onlyAValidSessionOfTheSameUserLogsInByItself() throws Exception {
        String fpid = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid");
        assertEquals(fpid, json(ask("CGAccountWrapper.login", "OnAccountLoginSuccess")).getString("fpid"));
        assertEquals("check_session", server.passport().requests().get(1).get("method"));

        CGSession.getInstance().setFpid("100000999");
        call("CGAccountWrapper.login");
        assertNotNull("a session of another user is dropped", awaitView("dd__account_express_login_button"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
        expect("OnAccountLoginSuccess", () -> tap("dd__account_express_login_button"));

        server.passport().expireSessions();
        int logins = count("OnAccountLoginSuccess");
        call("CGAccountWrapper.login");
        assertNotNull("an expired session asks to log in", awaitView("dd__account_express_login_button"));
        assertEquals(logins, count("OnAccountLoginSuccess"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
    }
}
