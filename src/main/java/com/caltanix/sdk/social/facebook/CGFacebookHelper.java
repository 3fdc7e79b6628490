/*
 * Wraps the Facebook Android SDK behind the shared social-helper base class. It covers login and
 * profile fetch, permission requests, friend lists mapped to platform user ids, sharing, game
 * requests, gaming media uploads and app-event logging. One static instance owns a single
 * CallbackManager that initialize creates. Each LoginManager and dialog callback is registered on
 * that manager, so initialize must run first and the host must forward onActivityResult for any
 * result to arrive. Most operations are asynchronous and answer through listener interfaces rather
 * than return values. The friend-to-platform-id flow keeps its working lists in instance fields
 * shared by getFpUsersFromFbFriends and SocialToFpid, and scopes its stored rows by the id saved
 * in onUserLogin.
 */
package com.caltanix.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataChannelType;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGamingImageShareListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGamingVideoShareListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton built on BaseSocialHelper. initialize fills the inherited helperConfig and
 * helperInitialized fields, and the overridden hooks (login, logout, onUserLogin, onTraceData,
 * onActivityResult, getPlatformName) are what the base type exposes to callers.
 */
public class CGFacebookHelper extends BaseSocialHelper {

    private static final String LOG_TAG = CGFacebookHelper.class.getSimpleName();
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);

    /**
     * hasPublishPermission and askPublishPermission check and request this value.
     */
    public static final String PUBLISH_PERMISSION = "public_profile";
    public static final String FRIENDS_PERMISSION = "user_friends";
    public static final String USERLINK_PERMISSION = "user_link";

    /**
     * Serves two roles. It is the whitelist that config-supplied permissions are filtered against,
     * and it is the fallback read-permission set when the config list is null or empty.
     * Arrays.asList gives a fixed-size list, so nothing may add to it.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList(
            "public_profile",
            "user_friends",
            "email",
            USERLINK_PERMISSION,
            "gaming_profile",
            "gaming_user_picture");

    /**
     * Requested for both the /me call and the friends call. getUserData reads id, name, email,
     * gender, picture.data.url and link from the reply, and the friend parser reads id, name and
     * picture.
     */
    private static final String GRAPH_FIELDS = "id,name,email,gender,picture,link";

    /**
     * Created at class load, so getInstance never returns null. Every caller shares the fields
     * below.
     */
    private static final CGFacebookHelper instance = new CGFacebookHelper();

    /**
     * Null until initialize runs. onActivityResult and every registerCallback call use it, so
     * calling them earlier throws a NullPointerException.
     */
    private CallbackManager mCallbackManager;

    /**
     * Replaced on each successful profile fetch and holds the access token string taken at that
     * moment.
     */
    private SocialUser mUser;
    /**
     * Holds the listener for the network image download, because the AsyncTask's onPostExecute
     * reads it from here. A second URL share started before the first finishes replaces it, so
     * both results go to the newer listener.
     */
    private OnFacebookShareListener mListener;
    /**
     * Null when the config has no "default_permissions" key. Otherwise it is the subset of
     * DEFAULT_PERMISSIONS the config named. login and share treat an empty list the same as null.
     */
    private List<String> mFacebookPermissionsFromConfig;
    private boolean mIsLoginBehaviorUseWebOnly;
    /**
     * Set by onUserLogin. It is the owner key for locally stored friend rows and is copied into
     * each friend bean as its current id.
     */
    private String mFpid = null;
    /**
     * Every successful friend fetch with at least one friend adds each friend's JSON here. It is
     * returned only when no friend needed a server lookup.
     */
    private JSONArray friendsJsonArray;
    /**
     * Friends with no stored platform id, keyed by Facebook id so the SocialToFpid reply can be
     * matched back to its beans.
     */
    private HashMap<String, SocialUserBean> userListNotInDb;
    /**
     * Friends whose platform id is known. It is filled from the database first, then extended by
     * SocialToFpid, and is what gets written back to storage.
     */
    private List<SocialUserBean> userListInDb;

    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);

    public static CGFacebookHelper getInstance() {
        return instance;
    }

    /**
     * init sdk helper
     */
    @Override
    public void initialize(JSONObject jsonConfig) throws Exception {

        // Logged on every call, before the already-initialized check.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        // Repeat calls keep the first config and callback manager. Callbacks already registered
        // therefore stay valid.
        if(isHelperInitialized()){
            return;
        }

        // getBoolean throws JSONException for a value that is not boolean-like. The exception
        // propagates through "throws Exception" before the initialized flag is set.
        if (jsonConfig.has("is_use_web_only_login")) {
            this.mIsLoginBehaviorUseWebOnly = jsonConfig.getBoolean("is_use_web_only_login");
        }

        // Each entry is checked against DEFAULT_PERMISSIONS. For example, ["email","user_posts"]
        // logs one warning for "user_posts" and keeps ["email"]. If every entry is rejected the
        // list ends up empty, and login falls back to the defaults.
        if (jsonConfig.has("default_permissions")) {
            JSONArray jsonPermissions = jsonConfig.getJSONArray("default_permissions");
            this.mFacebookPermissionsFromConfig = new ArrayList<>();
            for (int i = 0; i < jsonPermissions.length(); i++) {
                if (!CGFacebookHelper.DEFAULT_PERMISSIONS.contains(jsonPermissions.getString(i))) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("FacebookConfig Warning： Facebook default permission config error, please check!!!")
                            .build());
                } else {
                    this.mFacebookPermissionsFromConfig.add(jsonPermissions.getString(i));
                }
            }
        }

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.e)
                .logs("Facebook sdk version:" + FacebookSdk.getSdkVersion())
                .build());

        // Must exist before any registerCallback call in login, share, sendRequest, askPermission
        // or openFriendFinderDeepLink.
        this.mCallbackManager = CallbackManager.Factory.create();

        this.helperConfig = jsonConfig;

        // Set last, so an exception in the parsing above leaves the helper uninitialized and a
        // later call runs the whole setup again.
        this.helperInitialized = true;

    }

    /**
     * jump to facebook login page, need implement onActivityResult
     */
    @Override
    public void login(final CGCallback callback) {

        // A valid, unexpired token skips the login UI entirely. The caller still receives the
        // profile JSON rather than the token.
        if (isUserLoggedIn()) {
            getUserData(new OnFacebookGetUserDataListener() {
                @Override
                public void onSuccess(SocialUser user) {
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(CGError error) {
                    callback.onError(error);
                }
            });
        } else {
            // The web-only behavior is set on the process-wide LoginManager and is not switched
            // back here. It therefore also applies to the re-logins started from share and the
            // permission methods.
            if(mIsLoginBehaviorUseWebOnly){
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            }

            // The result comes back through onActivityResult into mCallbackManager. On success a
            // profile fetch follows, so the caller's callback fires only after that Graph request
            // completes, or with its error.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    getUserData(new OnFacebookGetUserDataListener() {
                        @Override
                        public void onSuccess(SocialUser user) {
                            callback.onSuccess(user.toJson());
                        }

                        @Override
                        public void onError(CGError error) {
                            callback.onError(error);
                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                    .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("login").eTag("social-login")
                                    .eventParams("facebook").currentState("fail")
                                    .logs(String.format("facebook get userdata error :%s", error.toJsonString()))
                                    .build());
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // A user cancel maps to FacebookUserCanceledAction and is not recorded in the
                    // rum log the way errors are.
                    callback.onError(CGError.FacebookUserCanceledAction);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.e)
                            .logs("facebook login cancel")
                            .build());
                }

                @Override
                public void onError(FacebookException error) {
                    // The SDK exception text goes only to the log. The caller gets the bare
                    // FacebookException error with no extra set here.
                    callback.onError(CGError.FacebookException);
                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                            .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("login").eTag("social-login")
                            .eventParams("facebook").currentState("fail")
                            .logs(String.format("facebook login error:%s", error.toString()))
                            .build());
                }
            });

            // Uses the same choice as share: the config list when non-empty, otherwise
            // DEFAULT_PERMISSIONS.
            if (this.mFacebookPermissionsFromConfig != null && !this.mFacebookPermissionsFromConfig.isEmpty()) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.e)
                        .logs("facebook permission:" + new JSONArray(this.mFacebookPermissionsFromConfig))
                        .build());
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), this.mFacebookPermissionsFromConfig);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), DEFAULT_PERMISSIONS);
            }
        }
    }

    /**
     * get user info
     */
    @Override
    public void userUpdate(final CGCallback callback) {
        // Any failure, including not being logged in, reaches the caller as
        // FacebookGetUserDataFailed. The specific error from getUserData is dropped.
        getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                callback.onSuccess(user.toJson());
            }

            @Override
            public void onError(CGError error) {
                callback.onError(CGError.FacebookGetUserDataFailed);
            }
        });
    }

    /**
     * logout from facebook
     */
    @Override
    public void logout() {

        // Clears the SDK login state only. mUser, mFpid and the friend lists are left as they
        // were.
        if(LoginManager.getInstance() != null ){
            LoginManager.getInstance().logOut();
        }

    }

    /**
     * check if user logged in
     */
    @Override
    public boolean isUserLoggedIn() {
        // getAccessToken returns null when no token exists or the lookup throws. An expired token
        // counts as logged out.
        return getAccessToken() != null && !getAccessToken().isExpired();
    }

    @Override
    public void onUserLogin(String fpid) {
        // Only stored. The friend flow later uses it to tag beans and to scope the database rows
        // it deletes and adds.
        mFpid = fpid;
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("facebook onUserLogin: " + fpid)
                .build());
    }

    @Override
    public void onTraceData(String eventName, JSONObject jsonObjectParams, int whichDataChannel) {

        // bit 1 is the Facebook data channel, -1 means all channels
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("[century game] Facebook onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.FACEBOOK:%d", whichDataChannel, whichDataChannel & CGDataChannelType.FACEBOOK))
                .build());

        // Passes when the value equals ALL_NOINCLUDE_ADJUST, or when it shares any bit with
        // FACEBOOK, so a mask that combines several channels including FACEBOOK also logs here.
        if (whichDataChannel == CGDataChannelType.ALL_NOINCLUDE_ADJUST || ((whichDataChannel & CGDataChannelType.FACEBOOK) != 0)) {
            if (jsonObjectParams != null) {
                // Each value is read with getString, so numbers and booleans are sent as their
                // text form. A key that fails is printed and skipped while the loop continues.
                Iterator paramKeys = jsonObjectParams.keys();
                HashMap<String, String> eventParamsMap = new HashMap<>();
                while (paramKeys.hasNext()) {
                    try {
                        String paramKey = (String) paramKeys.next();
                        String paramValue = jsonObjectParams.getString(paramKey);
                        eventParamsMap.put(paramKey, paramValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Params from JSON always use the map overload. An empty JSON object therefore
                // logs an event with an empty bundle rather than taking the no-param path.
                logEvent(eventName, eventParamsMap);
            } else {
                logEvent(eventName);
            }
        }
    }


    /**
     * Fetches the /me node with GRAPH_FIELDS and builds a SocialUser. login, userUpdate and the
     * already-logged-in path all depend on it. The callback is bound before the parameters are
     * set, and the request only starts at executeAsync.
     */
    public void getUserData(final OnFacebookGetUserDataListener listener) {

        // Fails synchronously with FacebookNotLoggedIn and sends no request.
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        GraphRequest graphRequest = GraphRequest.newMeRequest(getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                if (response.getError() != null) {
                    // The Graph error message is attached as the extra on the shared
                    // FacebookException error value before it is handed to the listener.
                    CGError error = CGError.FacebookException;
                    error.setExtra(response.getError().getErrorMessage());
                    listener.onError(error);
                } else {
                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                            .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("getUserData").eTag("social-login")
                            .eventParams("facebook").currentState("success")
                            .logs("getUserData: " + object).build());

                    try {

                        // Missing fields become null instead of failing, so a token without the
                        // email permission still produces a user.
                        String userId = object.has("id") ? object.getString("id") : null;

                        String name = object.has("name") ? object.getString("name") : null;

                        String email = object.has("email") ? object.getString("email") : null;

                        String gender = object.has("gender") ? object.getString("gender") : null;

                        // A non-empty profile link is wrapped as {"user_facebook_link_url": link}
                        // and passed with the int 0 to TGUserSet. That method sits on a marketing
                        // helper class looked up by name through ReflectionUtils.
                        if(object.has("link")){
                            String link = object.getString("link");
                            if(!TextUtils.isEmpty(link)){
                                //data send to tg
                                JSONObject userObj = new JSONObject();
                                userObj.put("user_facebook_link_url", link);
                                ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper", "TGUserSet", new Class[]{String.class, int.class}, new Object[]{userObj.toString(), 0});

                                mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                        .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("getUserData").eTag("social-login")
                                        .eventParams("facebook").currentState("success")
                                        .logs("link: " + link).build());
                            }
                        }

                        // The avatar starts as picture.data.url from this reply and is replaced by
                        // the current Profile's 256x256 URI when one exists. If the picture path
                        // is missing, the exception skips both assignments, so avatarUrl stays
                        // null even when a Profile URI was available.
                        String avatarUrl = null;
                        try {
                            Uri profilePictureUri = Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(256, 256) : null;
                            String picUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");

                            avatarUrl = picUrl;
                            if (profilePictureUri != null) {
                                avatarUrl = profilePictureUri.toString();
                            }
                        } catch (Exception e) {

                        }
                        // getAccessToken is read again here, so the stored token string is
                        // whatever is current when the reply arrives.
                        mUser = new SocialUser(userId, avatarUrl, name, gender, email, getAccessToken().getToken());

                        listener.onSuccess(mUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(CGError.FacebookGetUserDataFailed);
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        // Sent alongside "fields" on the /me request.
        parameters.putString("type", "large");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();

    }

    /**
     * Returns the user's friends array straight from the Graph friends edge. A single request is
     * made with limit 1000, and any Graph error becomes FacebookGetFriendsDataFailed, with the
     * details only logged.
     */
    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {

        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {

                if (response.getError() != null) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("facebook getGameFriends: " + response.getError().toString())
                            .build());
                    listener.onError(CGError.FacebookGetFriendsDataFailed);

                } else {
                    listener.onSuccess(array);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        parameters.putString("limit", "1000");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }


    /**
     * Asks the passport server to map a comma-separated list of Facebook ids to platform ids. It
     * then merges the answer into userListInDb and rewrites the stored friend rows, so the caller
     * must have filled userListNotInDb and userListInDb first.
     */
    private void SocialToFpid(final onFbFriendsGetFpids listener, String socialIds) {
        String url = RuntimeConstantsUtils.getPassportClientEndpoint();
        final HashMap<String, String> params = new HashMap<>();

        params.put("game_id", ContextUtils.getGameId());
        params.put("method", "social_to_fpid");
        params.put("social_type", "fb-business");
        params.put("social_ids", socialIds);
        params.put("service_name", "social_to_fpid");


        CGJsonRequest jsonRequest = new CGJsonRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {

                try {
                    CGError err = CGError.FacebookGetFriendsDataFailed;
                    int status = result.getInt("status");

                    // Status 1 means data.social_ids maps Facebook id to platform id. For example,
                    // if "111,222" is sent and {"111":"p9"} comes back, friend 111 gets p9 and
                    // joins userListInDb, while 222 is left out of the result.
                    if (status == 1) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("json request callback response = " + result.toString())
                                .build());
                        JSONObject data = result.getJSONObject("data");
                        JSONObject socialIds = data.getJSONObject("social_ids");

                        Iterator it = socialIds.keys();
                        while (it.hasNext()) {
                            String key =  it.next().toString();
                            String value = socialIds.getString(key);

                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("Facebook socialid key= " + key + ":" + value)
                                    .build());

                            //match the returned fpid with a friend not yet stored in DB
                            SocialUserBean userBean = userListNotInDb.get(key);
                            if (userBean != null) {
                                //if exist,set fpid
                                userBean.setFpid(value);
                                userListInDb.add(userBean);
                            }
                        }
                    } else {
                        // Any other status reads the server's numeric "error" field into a
                        // CGError. It is used only when no friend ends up with a platform id.
                        err = CGError.fromCode(result.getInt("error"));
                    }

                    // A non-empty list replaces every stored row for mFpid and returns all friends
                    // with platform ids, both stored and newly resolved. If nothing resolved, the
                    // listener fails with err, which is FacebookGetFriendsDataFailed when status
                    // was 1.
                    if (userListInDb != null && userListInDb.size() > 0) {

                        CGDBInstance.getInstance().deleteSocialUser(mFpid, "fp_business");

                        if (userListInDb.size() > 0) {
                            CGDBInstance.getInstance().addSocialUsers(userListInDb);
                        }

                        JSONArray jsonArray = new JSONArray();
                        for (SocialUserBean bean : userListInDb) {
                            jsonArray.put(bean.toJsonObject());
                        }
                        listener.onSuccess(jsonArray);
                    } else {
                        listener.onFail(err);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                // Network or HTTP failures put the Volley message on the shared
                // FacebookGetFriendsDataFailed value.
                CGError fbError = CGError.FacebookGetFriendsDataFailed;
                fbError.setExtra(error.getMessage());
                listener.onFail(fbError);
            }
        });

        // The signature is computed over the same params map that is sent, so the entries must be
        // complete before this line.
        jsonRequest.setAuth(ContextUtils.makeSignatureV3(params));
        NetworkUtils.add(jsonRequest);
    }

    public void getFpUsersFromFbFriends(final onFbFriendsGetFpids listener) {
        if (!isUserLoggedIn() && !TextUtils.isEmpty(mFpid)) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("facebook not login in: ")
                    .build());
            listener.onFail(CGError.FacebookNotLoggedIn);
            return;
        }
        // Requires user_friends in the current token's granted permissions. Without it the
        // listener, if non-null, gets FacebookNeedUserFriendsPermission and no request is made.
        if (hasFriendsPermission()) {
            // The working lists are reset on every call. A second call made before the first's
            // server reply arrives replaces the maps that the first reply will read.
            friendsJsonArray = new JSONArray();
            userListNotInDb = new HashMap<>();
            userListInDb = new ArrayList<>();
            final StringBuilder socialIds = new StringBuilder();
            getGameFriends(new OnFacebookGetGameFriendsListener() {
                @Override
                public void onSuccess(JSONArray friends) {

                    int length = friends.length();

                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("facebook get friends: " + friends)
                            .build());

                    // An empty friends array is returned as-is, and stored rows are not touched.
                    if (length == 0) {
                        listener.onSuccess(friends);
                        return;
                    }
                    try {
                        for (int i = 0; i < length; i++) {
                            JSONObject friend = friends.optJSONObject(i);
                            // getString returns the nested picture object as text, which is parsed
                            // twice to reach data.url. A friend missing picture, id or name throws
                            // JSONException, which ends the loop, and the listener is not called.
                            String picture = friend.getString("picture");
                            String data = new JSONObject(picture).getString("data");
                            String picUrl = new JSONObject(data).getString("url");
                            String sid = friend.getString("id");

                            String fpid = "";
                            SocialUserBean userbean = new SocialUserBean();

                            userbean.setCurrentFpid(mFpid);
                            userbean.setSid(sid);
                            userbean.setPicUrl(picUrl);
                            userbean.setSocialType("fp_business");
                            userbean.setUserName(friend.getString("name"));

                            // Looks up a stored row by current platform id, Facebook id and the
                            // "fp_business" type. Only a row with a non-empty platform id counts
                            // as known.
                            SocialUserBean friendFpidQuery = CGDBInstance.getInstance().getSocialUserBySid(mFpid, sid, "fp_business");
                            if (friendFpidQuery != null && !TextUtils.isEmpty(friendFpidQuery.getFpid())) {
                                fpid = friendFpidQuery.getFpid();
                                userbean.setFpid(fpid);

                                friendsJsonArray.put(userbean.toJsonObject());
                                userListInDb.add(userbean);
                            } else {
                                // Unknown friends go into the map and onto the id list, each
                                // followed by a comma.
                                userListNotInDb.put(sid, userbean);

                                friendsJsonArray.put(userbean.toJsonObject());
                                socialIds.append(sid + ",");
                            }
                        }

                        if (!TextUtils.isEmpty(socialIds)) {
                            // Drops the trailing comma, so "111,222," becomes "111,222".
                            String socialid = socialIds.substring(0, socialIds.length() - 1);
                            SocialToFpid(listener, socialid);
                        } else {
                            // Every friend was already known, so the stored rows are rewritten
                            // from userListInDb with no server call. Here the full
                            // friendsJsonArray, where every entry has its platform id, is
                            // returned.
                            CGDBInstance.getInstance().deleteSocialUser(mFpid, "fp_business");
                            if (userListInDb.size() > 0) {
                                CGDBInstance.getInstance().addSocialUsers(userListInDb);
                            }
                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("facebook get friends callback: " + friendsJsonArray)
                                    .build());
                            listener.onSuccess(friendsJsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(CGError error) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("facebook get friends error: " + error.toJsonString())
                            .build());
                    // The Graph failure from getGameFriends is passed through unchanged.
                    listener.onFail(error);
                }
            });
        } else {
            if (listener != null) {
                listener.onFail(CGError.FacebookNeedUserFriendsPermission);
            }
        }
    }

    /**
     * Reads /me/invitable_friends with the SDK's current token directly. A reply without a "data"
     * array, including one that carries a Graph error, reports FacebookGetFriendsDataFailed.
     */
    @Deprecated
    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        Bundle params = new Bundle();
        params.putString("limit", "1000");

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", params, HttpMethod.GET,

                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            try {
                                JSONObject responseObject = response.getJSONObject();
                                JSONArray data = responseObject.getJSONArray("data");
                                listener.onSuccess(data);
                            } catch (Exception e) {
                                listener.onError(CGError.FacebookGetFriendsDataFailed);
                            }
                        } else {
                            listener.onError(CGError.FacebookGetFriendsDataFailed);
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Shows the game request dialog on the current activity. A success result without a request id
     * is reported as FacebookException, so onSuccess always carries an id.
     */
    private void sendRequest(GameRequestContent content,
                             final OnFacebookSendGameRequestListener listener) {

        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        // Needs a current activity. The result returns through mCallbackManager, which the host
        // feeds from onActivityResult.
        GameRequestDialog requestDialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (result.getRequestId() != null) {
                    listener.onSuccess(result.getRequestId(), result.getRequestRecipients());
                } else {
                    listener.onError(CGError.FacebookException);
                }
            }

            @Override
            public void onCancel() {
                listener.onError(CGError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                CGError fbError = CGError.FacebookException;
                // Sets the localized SDK message as the extra on the shared FacebookException
                // value.
                fbError.setExtra(error.getLocalizedMessage());
                listener.onError(fbError);
            }
        });

        requestDialog.show(content);
    }

    /**
     * send request to facebook
     */
    public void sendGameRequest( String message,
                                 final OnFacebookSendGameRequestListener listener) {

        // No recipients are set, so the dialog is left to choose who receives the request.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();

        sendRequest(content, listener);
    }

    public void sendGameRequest( String to,
                                 String message,
                                 final OnFacebookSendGameRequestListener listener) {

        // Wraps the single recipient id in a one-element list.
        GameRequestContent content = new GameRequestContent.Builder()
                .setRecipients(Arrays.asList(to))
                .setMessage(message)
                .build();

        sendRequest(content, listener);
    }

    /**
     * Shows a share dialog for any content type. When the dialog cannot show that type, it logs in
     * with read permissions first and checks canShow once more after success. If the second check
     * still fails, the listener gets FacebookException with the login result text.
     */
    private void share(ShareContent shareContent, final OnFacebookShareListener listener) {

        Activity activity = ContextUtils.getCurrentActivity();

        final ShareDialog shareDialog = new ShareDialog(activity);
        final FacebookCallback shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onError(CGError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                CGError fbError = CGError.FacebookException;
                fbError.setExtra(error.getLocalizedMessage());
                listener.onError(fbError);
            }
        };
        // The callback is registered before show, so the dialog's result reaches the listener
        // through onActivityResult.
        shareDialog.registerCallback(mCallbackManager, shareCallback);

        if (ShareDialog.canShow(shareContent.getClass())) {
            shareDialog.show(shareContent);
        } else {
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (ShareDialog.canShow(shareContent.getClass())) {
                        shareDialog.show(shareContent);
                    } else {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("Facebook loginResult = " + loginResult.toString())
                                .build());
                        CGError fbError = CGError.FacebookException;
                        fbError.setExtra(loginResult.toString());
                        listener.onError(fbError);
                    }
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                            .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("share").eTag("social-share")
                            .eventParams("facebook").currentState("fail")
                            .errorCode(CGError.FacebookUserCanceledAction.getErrCode())
                            .logs("facebook login cancel").build());
                }

                @Override
                public void onError(FacebookException error) {
                    CGError fbError = CGError.FacebookException;
                    fbError.setExtra(error.getLocalizedMessage());
                    listener.onError(fbError);
                    mLogUtil.logToTerminal(mLogUtil.setBuilder()
                            .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("share").eTag("social-share")
                            .eventParams("facebook").currentState("fail")
                            .errorCode(CGError.FacebookException.getErrCode())
                            .logs(String.format("facebook login error:%s", fbError.toString()))
                            .build());
                }
            });

            // Uses the same permission choice as login: the config list when non-empty, otherwise
            // DEFAULT_PERMISSIONS.
            LoginManager.getInstance().logInWithReadPermissions(activity, mFacebookPermissionsFromConfig != null && !mFacebookPermissionsFromConfig.isEmpty() ? mFacebookPermissionsFromConfig : DEFAULT_PERMISSIONS);
        }
    }

    /**
     * share link to facebook
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void shareLink( String contentUrl, final OnFacebookShareListener listener) {

        // Uri.parse does not validate the string, so a malformed link is only rejected later by
        // the SDK or dialog.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();

        share(shareLinkContent, listener);
    }


    /**
     * share the image to facebook, imagePath is either a local file path
     * or an http(s) url that is downloaded first
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void shareImage( final String imagePath, final OnFacebookShareListener listener) {

        try {
            if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                mListener = listener;
                new CGFacebookHelper.DownloadImgTask().execute(imagePath);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                shareImage(bitmap, listener);
            }
        } catch (Exception e) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Facebook error333 = " + e.getLocalizedMessage())
                    .build());
            CGError fbError = CGError.FacebookException;
            fbError.setExtra(e.getLocalizedMessage());
            listener.onError(fbError);
        }

    }

    /**
     * Downloads the image off the main thread and shares it from onPostExecute, which runs on the
     * UI thread. The listener comes from mListener because AsyncTask passes only the URL.
     */
    private class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String img_url = params[0];
            Bitmap bitmap = null;

            try {
                URL url = new URL(img_url);
                // Any download or decode error is logged and yields a null bitmap, which is still
                // passed on to the share.
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Facebook error333 = " + e.getLocalizedMessage())
                        .build());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            shareNetWorkImage(bitmap, mListener);
        }
    }

    /**
     * Builds the same single-photo content as the bitmap overload of shareImage. It is used only
     * by the download task.
     */
    private void shareNetWorkImage(final Bitmap bitmap, final OnFacebookShareListener listener) {

        SharePhoto imageShare = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(imageShare)
                .build();

        share(sharePhotoContent, listener);

    }

    /**
     * share bitmap to facebook
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void shareImage( Bitmap bitmap, final OnFacebookShareListener listener) {

        SharePhoto imageShare = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(imageShare)
                .build();

        share(sharePhotoContent, listener);
    }

    /**
     * share a local video to facebook, requires the Facebook app to be installed
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void shareVideo( String videoUrl, final OnFacebookShareListener listener) {

        // The Facebook app package must be present, otherwise FacebookAppUnInstallError is
        // returned before any content is built.
        if (!isFacebookAppInstall()) {
            listener.onError(CGError.FacebookAppUnInstallError);
            return;
        }

        // The string is used as a local URI, so it should point to a file on the device, not a web
        // address.
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoUrl))
                .build();

        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();

        share(shareVideoContent, listener);
    }

    /**
     * @param namespace     - the corresponding app namespace on Facebook.
     * @param action        - the previously defined Open Graph action type.
     * @param objectType    - the ID (previously defined on Facebook) for the type of object involved in this action.
     * @param title         - the title of the Open Graph object.
     * @param description   - the description of the Open Graph object.
     * @param url           - the URL for the web page on which the Open Graph object is hosted.
     * @param imageUrl      - the URL to an image that should be associated with the Open Graph object.
     */
    @Deprecated
    public void shareOpenGraphStory(String namespace,
                                    String action,
                                    String objectType,
                                    String title,
                                    String description,
                                    String url,
                                    String imageUrl,
                                    final OnFacebookShareListener listener) {

        // The type and action are prefixed with the namespace. For example, namespace "mygame",
        // objectType "level" and action "complete" give "mygame:level" and "mygame:complete".
        // objectType is also the key under which the object is attached and shown in the preview.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", namespace + ":" + objectType)
                .putString("og:title", title)
                .putString("og:url", url)
                .putString("og:image", imageUrl)
                .putString("og:description", description)
                .build();

        ShareOpenGraphAction graphAction = new ShareOpenGraphAction.Builder()
                .setActionType(namespace + ":" + action)
                .putObject(objectType, object).build();

        ShareOpenGraphContent shareOpenGraphContent = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(objectType)
                .setAction(graphAction)
                .build();

        share(shareOpenGraphContent, listener);
    }

    /**
     * is permission has been granted
     */
    public boolean hasPermission(String permission) {
        // With no token the answer is false, not an error.
        AccessToken accessToken = getAccessToken();
        return (accessToken != null && accessToken.getPermissions().contains(permission));
    }

    /**
     * ask permission to facebook user
     */
    public void askPermission(final Collection<String> permissions, final OnFacebookAskPermissionListener listener) {

        // A null or empty request fails with FacebookAskNullPermissionNullError and no login flow.
        if (permissions == null || permissions.isEmpty()) {
            listener.onError(CGError.FacebookAskNullPermissionNullError);
            return;
        }

        AccessToken accessToken = getAccessToken();

        boolean granted = false;

        if (accessToken != null) {
            // All requested permissions must already be granted. If even one is missing, the whole
            // collection is requested through a new login.
            granted = accessToken.getPermissions().containsAll(permissions);
        }

        if (accessToken == null || !granted) {
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    // When user_link is among the requested permissions, a second /me call for
                    // "link" runs first. Success is reported only after it, and a Graph or parse
                    // error turns the grant into an error.
                    if (permissions.contains(CGFacebookHelper.USERLINK_PERMISSION)) {
                        GraphRequest graphRequest = GraphRequest.newMeRequest(getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() != null) {
                                    CGError error = CGError.FacebookException;
                                    error.setExtra(String.format("ask userlink fail,return error:%s", response.getError().getErrorMessage()));
                                    listener.onError(error);
                                } else {
                                    String link = null;
                                    try {
                                        if (object.has("link")) {
                                            link = object.getString("link");
                                        }

                                        if (!TextUtils.isEmpty(link)) {
                                            //data send to tg
                                            JSONObject userObj = new JSONObject();
                                            userObj.put("user_facebook_link_url", link);
                                            // Sends the same JSON object and int 0 to the
                                            // marketing helper method that getUserData uses.
                                            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper", "TGUserSet", new Class[]{String.class, int.class}, new Object[]{userObj.toString(), 0});

                                            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                                                    .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("askPermission").eTag("facebook-request-friends")
                                                    .eventParams("facebook").currentState("success")
                                                    .logs("link: " + link)
                                                    .build());
                                        }

                                        listener.onSuccess();

                                    } catch (Exception e) {
                                        CGError error = CGError.FacebookException;
                                        error.setExtra(String.format("ask userlink parse json fail,return error:%s", e.getMessage()));
                                        listener.onError(error);
                                    }

                                }
                            }
                        });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "link");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();
                    } else {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    // Sets the SDK exception text as the extra on the shared FacebookException
                    // value before passing it on.
                    CGError.FacebookException.setExtra(error.toString());
                    listener.onError(CGError.FacebookException);
                }
            });
            // Passes the caller's collection as is, including any permission outside
            // DEFAULT_PERMISSIONS.
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), permissions);
        } else {
            listener.onSuccess();
        }
    }

    @Deprecated
    public boolean hasPublishPermission() {
        AccessToken accessToken = getAccessToken();
        // Same check as hasPermission with PUBLISH_PERMISSION.
        return (accessToken != null && accessToken.getPermissions().contains(CGFacebookHelper.PUBLISH_PERMISSION));
    }

    @Deprecated
    public boolean hasFriendsPermission() {
        AccessToken accessToken = getAccessToken();
        // getFpUsersFromFbFriends uses this as its gate.
        return (accessToken != null && accessToken.getPermissions().contains(CGFacebookHelper.FRIENDS_PERMISSION));
    }

    @Deprecated
    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();

        // Unlike askPermission, the error passed on carries no extra from this flow.
        if (accessToken == null || !accessToken.getPermissions().contains(CGFacebookHelper.FRIENDS_PERMISSION)) {
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(CGError.FacebookException);
                }
            });

            // Requests only user_friends, not the configured or default set.
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(CGFacebookHelper.FRIENDS_PERMISSION));
        } else {
            listener.onSuccess();
        }
    }

    @Deprecated
    public void askPublishPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();

        if (accessToken == null || !accessToken.getPermissions().contains(CGFacebookHelper.PUBLISH_PERMISSION)) {
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(CGError.FacebookException);
                }
            });

            // The permission is requested as a read permission, like every other login in this
            // class.
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(CGFacebookHelper.PUBLISH_PERMISSION));
        } else {
            listener.onSuccess();
        }
    }

    /**
     * @param eventName - A string indicating the event eventName
     */
    public void logEvent(String eventName) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("Facebook Helper Log Event = " + eventName)
                .build());

        // Creates a new logger on each call from the current activity's application context. With
        // no current activity this throws.
        AppEventsLogger logger = AppEventsLogger.newLogger(ContextUtils.getCurrentActivity().getApplicationContext());
        logger.logEvent(eventName);

    }

    /**
     * @param eventName    - A string indicating the event eventName
     * @param paramMapData - A HashMap containing the parameters Key-Value pairs
     */
    public void logEvent(String eventName, HashMap<String, String> paramMapData) {
        // Values are copied as strings, and a null or empty map gives an empty bundle.
        Bundle params = new Bundle();
        if (paramMapData != null && paramMapData.size() > 0) {
            Set<String> keys = paramMapData.keySet();
            for (String key : keys) {
                params.putString(key, paramMapData.get(key));
            }
        }

        // Unlike the single-argument overload, the logger is built from the activity itself.
        AppEventsLogger logger = AppEventsLogger.newLogger(ContextUtils.getCurrentActivity());
        logger.logEvent(eventName, params);
    }

    /**
     * For purchase transactions, use the logPurchase function
     * @param purchaseAmount The number of decimal digits generally matches the number for the specified currency. You cannot use currency symbols or the thousands separator such as a comma. E.g. $5,000.22 USD must appear as 5000.22
     * @param currency - The currency code must be an ISO-4217 three-letter code. E.g. USD for United States Dollar
     * @param paramMapData - optional parameters pertaining to this purchase, for instance a product identifiers.
     */
    public void logPurchase(String purchaseAmount, String currency, HashMap<String, String> paramMapData) {
        // purchaseAmount must be plain decimal text such as "5000.22", or new BigDecimal throws
        // NumberFormatException. An unknown currency code makes Currency.getInstance throw
        // IllegalArgumentException. Both propagate to the caller.
        Bundle params = new Bundle();
        if (paramMapData != null && paramMapData.size() > 0) {
            Set<String> keys = paramMapData.keySet();
            for (String key : keys) {
                params.putString(key, paramMapData.get(key));
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(ContextUtils.getCurrentActivity());

            logger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currency), params);
        } else {
            AppEventsLogger logger = AppEventsLogger.newLogger(ContextUtils.getCurrentActivity());
            // With no params, the overload without a bundle is used.
            logger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currency));
        }

    }

    /**
     * Exceptions from reading the SDK's current token become a null result, so every login check
     * reads "not logged in" instead of throwing.
     */
    private AccessToken getAccessToken() {
        AccessToken accessToken = null;
        try {
            accessToken = AccessToken.getCurrentAccessToken();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return accessToken;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The single entry point for every login, dialog and share result registered on
        // mCallbackManager. Without it no listener in this class hears back from those flows.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A NameNotFoundException from getApplicationInfo means the Facebook app package is not
     * installed.
     */
    private boolean isFacebookAppInstall() {
        // Verify that a Facebook app is installed
        boolean facebookAppFound = false;
        try {
            PackageManager pm = ContextUtils.getCurrentActivity().getPackageManager();
            pm.getApplicationInfo("com.facebook.katana", 0);
            facebookAppFound = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return facebookAppFound;
    }

    /**
     * Upload image
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void gamingShareUploadPhoto( String caption,  Uri imageUri,  final OnFacebookGamingImageShareListener listener) {
        // Uploads the image to the gaming media library, then opens a media-asset link built from
        // the returned id with an ACTION_VIEW intent. A missing id or a start failure is only
        // printed. The listener's completion fires whether or not the upload succeeded.
        final Activity activity = ContextUtils.getCurrentActivity();
        GamingImageUploader uploader = new GamingImageUploader(activity);

        try {
            uploader.uploadToMediaLibrary(caption, imageUri, true, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("Facebook gamingShareUploadPhoto = " + response.toString())
                            .build());
                    try {
                        String id = response.getJSONObject().getString("id");
                        String fbGGLink = "https://fb.gg/me/media_asset/%s";
                        String uri = String.format(fbGGLink, id);

                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("Facebook gamingShareUploadPhoto url= " + uri)
                                .build());

                        activity.startActivity(newFacebookIntent(activity.getPackageManager(), uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onImageUpLoadCompleted();
                    }
                }
            });
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Upload Video
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void gamingShareUploadVideo( String caption,  Uri videoUri,  final OnFacebookGamingVideoShareListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        GamingVideoUploader uploader = new GamingVideoUploader(activity);

        try {
            uploader.uploadToMediaLibrary(caption, videoUri, new GraphRequest.OnProgressCallback() {
                @Override
                public void onProgress(long current, long max) {
                    // current is cast to double before dividing, so integer division does not
                    // truncate. For example, 512 of 2048 bytes gives 0.25, which becomes 25.
                    long percent = Math.round(current / (double) max * 100);

                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("Facebook uploadVideo = " + percent)
                            .build());

                    if (listener != null) {
                        listener.onProgress((int) percent);
                    }
                }

                @Override
                public void onCompleted(GraphResponse response) {
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("Facebook uploadVideo onCompleted= " + response.toString())
                            .build());

                    try {
                        JSONObject result = response.getJSONObject();
                        // The link is opened only when "success" is true. A missing field throws
                        // and is caught, and the completion callback still runs.
                        boolean isSuccess = result.getBoolean("success");
                        if (isSuccess) {
                            String id = result.getString("video_id");

                            String fbGGLink = "https://fb.gg/me/media_asset/%s";
                            String uri = String.format(fbGGLink, id);

                            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                                    .logLevel(CGLog.LogLevel.d)
                                    .logs("Facebook uploadVideo url= " + uri)
                                    .build());

                            // Uses the returned "video_id", not "id" as the photo path does.
                            activity.startActivity(newFacebookIntent(activity.getPackageManager(), uri));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onVideoUpLoadCompleted();
                    }
                }
            });
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Always returns an ACTION_VIEW intent for the parsed URL. Whether the Facebook app is found
     * and enabled only decides if a log line is written.
     */
    private Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse(url);
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Facebook newFacebookIntent uri= " + uri.toString())
                        .build());
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Open facebook friend finder dialog
     */
    @ApiAnnotation(clazz = "CGFacebookHelper")
    public void openFriendFinderDeepLink( final FriendsFinderCallback callback) {

        // A null callback only logs, and no dialog is shown.
        if (callback == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.e)
                    .logs("Player Finder FriendsFinderCallback is null error")
                    .build());
            return;
        }

        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(ContextUtils.getCurrentActivity());
        friendFinderDialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Player Finder Dialog :" + result)
                        .build());
                callback.onSuccess();
            }

            @Override
            public void onCancel() {

                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Player Finder Dialog cancel")
                        .build());

                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {

                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Player Finder Dialog exception:" + error.getMessage())
                        .build());

                // A dialog error is reported as FacebookSendRequestError with the SDK message as
                // the extra.
                CGError fbError = CGError.FacebookSendRequestError;
                fbError.setExtra(error.getMessage());
                callback.onError(fbError);
            }
        });

        friendFinderDialog.show();
    }

    @Override
    public String getPlatformName() {
        // The short platform name this helper reports to the base class's callers.
        return "fb";
    }

    /**
     * Receives the three outcomes of the friend finder dialog. onError carries the mapped CGError.
     */
    public interface FriendsFinderCallback {
        void onSuccess();

        void onCancel();

        void onError(CGError error);
    }

    /**
     * onSuccess receives beans as JSON objects. When the friends list is empty, it receives that
     * raw empty Graph array instead.
     */
    public interface onFbFriendsGetFpids {
        void onSuccess(JSONArray array);

        void onFail(CGError error);
    }
}
