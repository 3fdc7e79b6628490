package com.caltanix.sdk.social;

import android.graphics.Bitmap;
import android.net.Uri;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.social.facebook.CGFacebookHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacebookTest extends SocialJobTest {

    private static File png() throws Exception {
        File file = new File(ContextUtils.getCurrentActivity().getCacheDir(), "shot.png");
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void askPermissionSignsInAndHasPermissionAnswersFromTheToken() throws Exception {
        assertEquals(false, UnityHost.call("CGFacebookWrapper.hasPermission user_friends"));
        signInToFacebook("public_profile");
        assertEquals("{\"permission\":\"user_friends\"}", run("CGFacebookWrapper.askPermission user_friends", "OnFacebookAskPermissionSuccess"));
        assertEquals(true, UnityHost.call("CGFacebookWrapper.hasPermission user_friends"));
        assertEquals(false, UnityHost.call("CGFacebookWrapper.hasPermission email"));
    }

    @Test
    public void getUserDataAnswersTheSignedInUser() throws Exception {
        signInToFacebook("public_profile", "email");
        JSONObject user = new JSONObject(run("CGFacebookWrapper.getUserData", "OnFacebookGetUserDataSuccess"));
        assertEquals("1001", user.getString("uid"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("ann@acme.example", user.getString("email"));
        assertEquals("https://graph.facebook.com/1001/picture?width=256&height=256", user.getString("pic"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), user.getString("access_token"));
    }

    @Test
    public void getUserDataBeforeTheProfileLoadsAnswersTheGraphPicture() throws Exception {
        signInToFacebook("public_profile");
        Profile.setCurrentProfile(null);
        JSONObject user = new JSONObject(run("CGFacebookWrapper.getUserData", "OnFacebookGetUserDataSuccess"));
        assertEquals("https://pics.example/ann.png", user.getString("pic"));
    }

    @Test
    public void getGameFriendsListsTheFriends() throws Exception {
        signInToFacebook("public_profile", "user_friends");
        JSONArray friends = new JSONArray(run("CGFacebookWrapper.getGameFriends", "OnFacebookGetGameFriendsSuccess"));
        assertEquals(2, friends.length());
        assertEquals("Bob", friends.getJSONObject(0).getString("name"));
        assertEquals("https://pics.example/bob.png", friends.getJSONObject(0).getString("pic"));
        assertEquals("male", friends.getJSONObject(1).getString("gender"));
    }

    @Test
    public void getFpUsersByFBFriendsAnswersCachedFriendsFromTheDatabase() throws Exception {
        signInToFacebook("public_profile", "user_friends");
        UnityHost.call("CGSdkWrapper.logUserLogin fp_1001");
        List<SocialUserBean> cached = new ArrayList<>();
        for (String sid : new String[]{"2002", "2003"}) {
            SocialUserBean bean = new SocialUserBean();
            bean.setCurrentFpid("fp_1001");
            bean.setSocialType("fp_business");
            bean.setSid(sid);
            bean.setFpid("fp_" + sid);
            cached.add(bean);
        }
        CGDBInstance.getInstance().addSocialUsers(cached);
        JSONArray users = new JSONArray(run("CGFacebookWrapper.getFpUsersByFBFriends", "OnFacebookGetGameFriendsFpid"));
        assertEquals(2, users.length());
        assertEquals("fp_2002", users.getJSONObject(0).getString("fpid"));
        assertEquals("Cy", users.getJSONObject(1).getString("userName"));
        assertEquals("fp_1001", users.getJSONObject(1).getString("currentFpid"));
    }

    @Test
    public void sendGameRequestGoesToTheFriendsTheUserPicks() throws Exception {
        signInToFacebook("public_profile");
        GameRequestDialog.setUserSends(Arrays.asList("2002", "2003"));
        assertEquals("{\"request_id\": \"5001\",\"platform_ids\":[\"2002\",\"2003\"]}",
                run("CGFacebookWrapper.sendGameRequest 'Come and play'", "OnFacebookSendGameRequestSuccess"));
    }

    @Test
    public void sendGameRequestWithPlatformIdSendsTheMessageToTheIds() throws Exception {
        signInToFacebook("public_profile");
        GameRequestDialog.setUserSends(new ArrayList<String>());
        assertEquals("{\"request_id\": \"5001\",\"platform_ids\":[\"2002\",\"2003\"]}",
                run("CGFacebookWrapper.sendGameRequestWithPlatformId 'Come and play' 2002,2003", "OnFacebookSendGameRequestSuccess"));
        assertEquals("Come and play", GameRequestDialog.sent.get(0).getMessage());
    }

    @Test
    public void shareLinkPostsTheLink() throws Exception {
        ShareDialog.setUserPosts(true);
        assertEquals("{\"post_id\": \"1001\"}", run("CGFacebookWrapper.shareLink https://acme.example/game", "OnFacebookShareSuccess"));
        assertEquals("https://acme.example/game", ((ShareLinkContent) ShareDialog.posted.get(0)).getContentUrl().toString());
    }

    @Test
    public void shareImagePostsALocalFile() throws Exception {
        signInToFacebook("public_profile");
        ShareDialog.setUserPosts(true);
        assertEquals("{\"post_id\": \"1001_1001\"}", run("CGFacebookWrapper.shareImage " + png(), "OnFacebookShareSuccess"));
    }

    @Test
    public void shareImageDownloadsAnImageUrlFirst() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/shot.png", exchange -> {
            exchange.sendResponseHeaders(200, image.size());
            exchange.getResponseBody().write(image.toByteArray());
            exchange.close();
        });
        images.start();
        signInToFacebook("public_profile");
        ShareDialog.setUserPosts(true);
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/shot.png";
        assertEquals("{\"post_id\": \"1001_1001\"}", run("CGFacebookWrapper.shareImage " + url, "OnFacebookShareSuccess"));
        images.stop(0);
        assertEquals(4, ((SharePhotoContent) ShareDialog.posted.get(0)).getPhotos().get(0).getBitmap().getWidth());
    }

    @Test
    public void shareOpenGraphStoryPostsTheStory() throws Exception {
        ShareDialog.setUserPosts(true);
        assertEquals("{\"post_id\": \"1001\"}", run("CGFacebookWrapper.shareOpenGraphStory acme level 'Level 3' 'Reached level 3' "
                + "https://acme.example/l3.png https://acme.example/l3 Play", "OnFacebookOpenGraphStoryShareSuccess"));
    }

    @Test
    public void logEventAndLogPurchaseReachFacebookAppEvents() throws Exception {
        UnityHost.call("CGFacebookWrapper.logEvent level_up");
        UnityHost.call("CGFacebookWrapper.logEvent level_up {\"level\":\"3\"}");
        UnityHost.call("CGFacebookWrapper.logPurchase 4.99 USD {\"sku\":\"gems_100\"}");
        assertEquals("{\"_eventName\":\"level_up\"}", AppEventsLogger.events.get(0).toString());
        assertEquals("3", AppEventsLogger.events.get(1).getString("level"));
        JSONObject purchase = AppEventsLogger.events.get(2);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(4.99, purchase.getDouble("_valueToSum"), 0);
        assertEquals("USD", purchase.getString("fb_currency"));
        assertEquals("gems_100", purchase.getString("sku"));
    }

    @Test
    public void withoutASignedInUserTheLoginIsCancelledAndUserCallsAreRefused() throws Exception {
        JSONObject fail = new JSONObject(run("CGFacebookWrapper.askPermission user_friends", "OnFacebookAskPermissionFail"));
        assertEquals(2104, errorCode(fail.getString("errMsg")));
        assertEquals(2100, errorCode(run("CGFacebookWrapper.getUserData", "OnFacebookGetUserDataError")));
        assertEquals(2100, errorCode(run("CGFacebookWrapper.getGameFriends", "OnFacebookGetGameFriendsError")));
        assertEquals(2100, errorCode(run("CGFacebookWrapper.sendGameRequest hi", "OnFacebookSendGameRequestError")));
    }

    @Test
    public void dialogsTheUserClosesAnswerCancel() throws Exception {
        signInToFacebook("public_profile");
        assertEquals(2104, errorCode(run("CGFacebookWrapper.sendGameRequest hi", "OnFacebookSendGameRequestError")));
        assertEquals(2104, errorCode(run("CGFacebookWrapper.shareLink https://acme.example/game", "OnFacebookShareError")));
    }

    @Test
    public void aPhotoShareWithoutASignedInUserAsksForALoginFirst() throws Exception {
        ShareDialog.setUserPosts(true);
        assertEquals("the web dialog shows photos to a signed-in user only: the login is cancelled",
                2104, errorCode(run("CGFacebookWrapper.shareImage " + png(), "OnFacebookShareError")));
        assertTrue(ShareDialog.posted.isEmpty());
    }

    @Test
    public void aPhotoShareWithAnExpiredTokenSignsInAgainAndPosts() throws Exception {
        signInToFacebook("public_profile");
        AccessToken.setCurrentAccessToken(new AccessToken("EAAB1001old", "1001", Arrays.asList("public_profile"), new Date(0)));
        ShareDialog.setUserPosts(true);
        assertEquals("{\"post_id\": \"1001_1001\"}", run("CGFacebookWrapper.shareImage " + png(), "OnFacebookShareSuccess"));
    }

    @Test
    public void aGamingPhotoUploadThatFailsStillCompletes() throws Exception {
        final int[] completed = {0};
        CGFacebookHelper.getInstance().gamingShareUploadPhoto("Level 3", Uri.fromFile(png()), () -> completed[0]++);
        UnityHost.settle();
        assertEquals(1, completed[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissingImageFileFailsTheShare() throws Exception {
        signInToFacebook("public_profile");
        ShareDialog.setUserPosts(true);
        JSONObject error = new JSONObject(run("CGFacebookWrapper.shareImage /no/such.png", "OnFacebookShareError"));
        assertEquals(2105, error.getInt("errorCode"));
        assertEquals("Cannot share a photo without a bitmap or Uri set", error.getString("extra"));
    }

    @Test
    public void friendCallsNeedTheFriendsPermissionAndGraphErrorsReachTheGame() throws Exception {
        signInToFacebook("public_profile");
        assertEquals(2108, errorCode(run("CGFacebookWrapper.getFpUsersByFBFriends", "OnFacebookGetGameFriendsFpidError")));
        assertEquals("a friend-less answer is an error", 2107, errorCode(run("CGFacebookWrapper.getGameFriends", "OnFacebookGetGameFriendsError")));
        assertEquals("the endpoint is gone", 2107, errorCode(run("CGFacebookWrapper.getGameInvitableFriends", "OnFacebookGetGameInvitableFriendsError")));
        com.facebook.login.LoginManager.setAccount(null, null);
        JSONObject error = new JSONObject(run("CGFacebookWrapper.getUserData", "OnFacebookGetUserDataError"));
        assertEquals(2105, error.getInt("errorCode"));
        assertTrue(error.getString("extra").startsWith("Error validating access token"));
    }
}
