package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

public class GuestAccountTest extends Game {
    @Test
    public void guestLoginCreateNewGuestAndLogout() throws Exception {
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
        JSONObject guest = json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess"));
        assertEquals("Express", guest.getString("account_type"));
        assertEquals(true, call("CGAccountWrapper.isUserLoggedIn"));
        Map<String, String> request = server.passport().requests().get(0);
        assertEquals("express_signin", request.get("method"));
        assertNotNull("signs the device in", request.get("guid"));
        assertEquals("a new user starts the session", guest.getString("fpid"), ContextUtils.getCurrentUser().getUid());

        JSONObject fresh = json(ask("CGAccountWrapper.createNewExpressAccount", "OnAccountLoginSuccess"));
        assertNotEquals(guest.getString("fpid"), fresh.getString("fpid"));

        assertEquals("", ask("CGAccountWrapper.logout", "OnAccountLogout"));
        assertEquals(false, call("CGAccountWrapper.isUserLoggedIn"));
        assertEquals("{\"expire_on\":0}", CGSession.getInstance().toJsonString());
        assertEquals("the device keeps the new guest", fresh.getString("fpid"),
                json(ask("CGAccountWrapper.login 0", "OnAccountLoginSuccess")).getString("fpid"));

        Map<String, String> signin = new HashMap<>();
        signin.put("method", new String("express_signin"));
        PassportRequest.sendRequest(signin, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(CGError error) {
            }
        });
        assertNotNull("a method name built at run time signs the device in too", signin.get("guid"));
    }
}
