package com.caltanix.sdk.social;

import android.os.Bundle;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The social module as the account module and the SDK use it: social login by platform name, the "Social.*" APIs, and
 * what it forwards to its helpers.
 */
public class SocialModuleTest extends SocialJobTest {

    private static class Answer implements CGCallback {
        JSONObject user;
        CGError error;

        @Override
        public void onSuccess(JSONObject result) {
            user = result;
        }

        @Override
        public void onError(CGError e) {
            error = e;
        }
    }

    private static Answer login(String type) {
        Answer answer = new Answer();
        CGSdk.loginSocial(type, answer);
        UnityHost.settle();
        return answer;
    }

    private static Object callApi(String api, String socialType) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", socialType);
        Object result = CGSdk.callApi(api, new Class[]{Bundle.class}, bundle);
        UnityHost.settle();
        return result;
    }

    @Test
    public void socialLoginSignsInWithThePlatformItNames() throws Exception {
        LoginManager.setAccount(new JSONObject(ANN), new JSONArray(FRIENDS));
        JSONObject facebook = login("facebook").user;
        assertEquals("1001", facebook.getString("uid"));
        assertEquals("ann@acme.example", facebook.getString("email"));

        GoogleSignIn.setAccount(new JSONObject("{\"id\":\"g-42\",\"name\":\"Ann G\",\"email\":\"ann@gmail.example\","
                + "\"player\":{\"name\":\"AnnTheGreat\",\"icon\":\"https://pics.example/player.png\"}}"));
        JSONObject google = login("Google").user;
        assertEquals("g-42", google.getString("uid"));
        assertEquals("AnnTheGreat", google.getString("name"));
        assertEquals("https://pics.example/player.png", google.getString("pic"));
        assertNotNull(google.getString("access_token"));

        OAuthLogin.setAccount(new JSONObject("{\"id\":\"n-7\",\"nickname\":\"annie\",\"profile_image\":\"https://pics.example/n.png\"}"));
        JSONObject naver = login("naver").user;
        assertEquals("n-7", naver.getString("uid"));
        assertEquals("annie", naver.getString("name"));
    }

    @Test
    public void cancelledAndUnknownSocialLoginsAnswerErrors() {
        assertEquals(CGError.FacebookUserCanceledAction, login("fb").error);
        assertEquals(CGError.GoogleSignInUserCancel, login("google").error);
        assertEquals(CGError.NaverLoginCannel, login("naver").error);
        assertEquals(CGError.UnknownAccountType, login("twitter").error);
    }

    @Test
    public void logoutAndIsUserLoggedInAnswerForTheBundlesSocialType() throws Exception {
        LoginManager.setAccount(new JSONObject(ANN), new JSONArray(FRIENDS));
        OAuthLogin.setAccount(new JSONObject("{\"id\":\"n-7\"}"));
        login("Facebook");
        login("Naver");
        assertEquals(true, callApi("Social.isUserLoggedIn", "Facebook"));
        assertEquals(false, callApi("Social.isUserLoggedIn", "Google"));
        callApi("Social.logout", "Facebook");
        assertEquals(false, callApi("Social.isUserLoggedIn", "Facebook"));
        assertEquals(true, callApi("Social.isUserLoggedIn", "Naver"));
        Answer update = new Answer();
        CGSdk.socialUserUpdate("Naver", update);
        UnityHost.settle();
        assertEquals("n-7", update.user.getString("uid"));
        callApi("Social.logout", "Naver");
        assertEquals(false, callApi("Social.isUserLoggedIn", "Naver"));
        Answer signedOut = new Answer();
        CGSdk.socialUserUpdate("Naver", signedOut);
        UnityHost.settle();
        assertEquals("the profile API turns the missing token away", CGError.NaverLoginFail, signedOut.error);
    }

    @Test
    public void userLoginAndTraceDataReachTheHelpers() throws Exception {
        UnityHost.call("CGSdkWrapper.logUserLogin fp_1001");
        assertEquals("the forum knows the game user", "fp_1001", Glink.getGameUserId());
        CGSdk.traceData("tutorial_done", new JSONObject("{\"step\":\"3\"}"), CGDataChannelType.FACEBOOK);
        CGSdk.traceData("level_up", null, 2);
        assertEquals(1, AppEventsLogger.events.size());
        assertEquals("3", AppEventsLogger.events.get(0).getString("step"));
        assertTrue(AppEventsLogger.events.get(0).getString("_eventName").equals("tutorial_done"));
    }
}
