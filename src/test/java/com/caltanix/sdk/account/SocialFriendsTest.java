package com.caltanix.sdk.account;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * getFpUsersByFBFriends: passport's social_to_fpid names the friends who play, and they are kept for the next time.
 */
public class SocialFriendsTest extends Game {
    @Test
    public void getFpUsersByFBFriendsAnswersTheFriendsWhoPlay() throws Exception {
        JSONArray friends = new JSONArray("[{\"id\":\"2002\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"https://pics.example/bob.png\"}}},"
                + "{\"id\":\"2003\",\"name\":\"Cy\",\"picture\":{\"data\":{\"url\":\"https://pics.example/cy.png\"}}}]");
        LoginManager.setAccount(json("{\"id\":\"2002\",\"name\":\"Bob\"}"), new JSONArray());
        String bob = json(ask("CGAccountWrapper.login 2", "OnAccountLoginSuccess")).getString("fpid");
        ask("CGAccountWrapper.logout", "OnAccountLogout");
        LoginManager.setAccount(json("{\"id\":\"1001\",\"name\":\"Ann\"}"), friends);
        String ann = json(ask("CGAccountWrapper.login 2", "OnAccountLoginSuccess")).getString("fpid");
        call("CGSdkWrapper.logUserLogin " + ann);
        call("CGFacebookWrapper.setGameObject GameManager");

        JSONArray players = new JSONArray(ask("CGFacebookWrapper.getFpUsersByFBFriends", "OnFacebookGetGameFriendsFpid"));
        assertEquals(1, players.length());
        JSONObject player = players.getJSONObject(0);
        assertEquals("2002", player.getString("sid"));
        assertEquals(bob, player.getString("fpid"));
        assertEquals(ann, player.getString("currentFpid"));
        assertEquals("2002,2003", lastRequest().get("social_ids"));

        players = new JSONArray(ask("CGFacebookWrapper.getFpUsersByFBFriends", "OnFacebookGetGameFriendsFpid"));
        assertEquals(bob, players.getJSONObject(0).getString("fpid"));
        assertEquals("Bob is known from the last time", "2003", lastRequest().get("social_ids"));
    }

    private java.util.Map<String, String> lastRequest() {
        return server.passport().requests().get(server.passport().requests().size() - 1);
    }
}
