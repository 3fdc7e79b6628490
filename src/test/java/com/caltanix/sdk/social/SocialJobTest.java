package com.caltanix.sdk.social;

import com.caltanix.example.UnityHost;
import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.server.LocalServer;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the game and installs the SDK (with the social module) from the local server, as Unity would, before each test;
 * the launch activity is destroyed after it, so that the next launch starts the SDK's activity anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocialJobTest {
    protected static final LocalServer server = LocalServer.start();

    protected static final String ANN = "{\"id\":\"1001\",\"name\":\"Ann\",\"email\":\"ann@acme.example\",\"gender\":\"female\","
            + "\"link\":\"https://facebook.example/ann\",\"picture\":{\"data\":{\"url\":\"https://pics.example/ann.png\"}}}";
    protected static final String FRIENDS = "[{\"id\":\"2002\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"https://pics.example/bob.png\"}}},"
            + "{\"id\":\"2003\",\"name\":\"Cy\",\"gender\":\"male\",\"picture\":{\"data\":{\"url\":\"https://pics.example/cy.png\"}}}]";

    private ActivityController<DDUnityLaunchActivity> controller;

    @Before
    public void launchAndInstall() throws Exception {
        controller = UnityHost.launch();
        for (String wrapper : new String[]{"CGSdkWrapper", "CGFacebookWrapper", "CGNaverWrapper", "CGTwitterWrapper"}) {
            UnityHost.call(wrapper + ".setGameObject GameManager");
        }
        UnityHost.call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        UnityHost.call("CGSdkWrapper.install sandbox");
        UnityHost.settle();
    }

    @After
    public void closeAndForget() {
        controller.pause().stop().destroy();
        UnityPlayer.messages.clear();
        LoginManager.getInstance().logOut();
        LoginManager.setAccount(null, null);
        ShareDialog.setUserPosts(false);
        ShareDialog.posted.clear();
        GameRequestDialog.setUserSends(null);
        GameRequestDialog.sent.clear();
        AppEventsLogger.events.clear();
        GoogleSignIn.setAccount(null);
        OAuthLogin.setAccount(null);
        Glink.setUserActions();
    }

    /**
     * Performs Unity's call and answers the text of the latest message to that method.
     */
    protected static String run(String call, String method) throws Exception {
        UnityHost.call(call);
        UnityHost.settle();
        return UnityHost.message(method);
    }

    protected static int errorCode(String errorJson) throws Exception {
        return new JSONObject(errorJson).getInt("errorCode");
    }

    /**
     * Ann signs in on Facebook's login screen, granting these permissions.
     */
    protected static void signInToFacebook(String... permissions) throws Exception {
        LoginManager.setAccount(new JSONObject(ANN), new JSONArray(FRIENDS));
        LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(permissions));
        UnityHost.settle();
    }
}
