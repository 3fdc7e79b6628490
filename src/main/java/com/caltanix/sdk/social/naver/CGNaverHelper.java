/*
 * Signs a user in with Naver OAuth and, when the config has a "forum" object, also sets up the
 * Glink forum SDK. initialize captures the current activity as mContext and sets up OAuth; that
 * context is used for every later OAuth and Glink call. login opens the Naver OAuth screen, and on
 * success mOAuthLoginHandler runs RequestApiTask. That task fetches the profile in the background
 * and parses it on the main thread into a SocialUser sent to mCallback. The forum methods work
 * only after the forum setup succeeded, and forum events are forwarded to an optional Delegate.
 */
package com.caltanix.sdk.social.naver;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CGNaverHelper extends BaseSocialHelper {
    private static final CGNaverHelper instance = new CGNaverHelper();
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static final String LOG_TAG = CGNaverHelper.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);
    /**
     * Static and assigned in initLogin; isUserLoggedIn, login and the tasks dereference it, so
     * initialize must run first.
     */
    private static OAuthLogin mOAuthLoginInstance;
    /**
     * The activity that was current when initialize ran; it is used for all later calls, even if
     * another activity is now in front.
     */
    private Context mContext;

    private String OAUTH_CLIENT_ID;
    private String OAUTH_CLIENT_SECRET;
    private String OAUTH_CLIENT_NAME;
    /**
     * Shared by login, userUpdate and the OAuth handler; the most recent caller receives the next
     * result.
     */
    private CGCallback mCallback;
    private SocialUser user;

    /**
     * Becomes true only at the end of a fully successful forum setup and gates every forum entry
     * point and onUserLogin's sync.
     */
    private boolean isNaverForumInited = false;
    /**
     * The listeners read this field when an event fires, so the delegate may be set before or
     * after initialize; events are dropped while it is null.
     */
    private Delegate delegate;
    private String mFpid = null;

    public static CGNaverHelper getInstance() {
        return instance;
    }

    public void setForumDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Captured first because initNaverForum passes mContext to Glink.
        mContext = ContextUtils.getCurrentActivity();
        //module log
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());
        // Runs before the forum setup because Glink.init reuses the client ID and secret that
        // initLogin stores.
        initLogin(helperConfig);
        if (helperConfig.has("forum"))
            initNaverForum(helperConfig.getJSONObject("forum"));
    }

    /**
     * The credential fields and helperConfig are refreshed on every call, but the OAuth SDK's init
     * runs only on the first successful call.
     */
    private void initLogin(JSONObject helperConfig) throws JSONException {
        OAUTH_CLIENT_ID = helperConfig.getString("client_id");
        OAUTH_CLIENT_SECRET = helperConfig.getString("client_secret");
        OAUTH_CLIENT_NAME = helperConfig.getString("client_name");
        mOAuthLoginInstance = OAuthLogin.getInstance();
        this.helperConfig = helperConfig;

        if (isHelperInitialized()) return;

        mOAuthLoginInstance.init(ContextUtils.getCurrentActivity(), OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
        this.helperInitialized = true;
    }

    /**
     * Initializes Glink with the numeric cafe ID and feature switches from forumConfig, then
     * registers listeners that log each event and forward it to the delegate.
     */
    private void initNaverForum(JSONObject forumConfig) {
        try {
            String cafeId = forumConfig.getString("cafeid");
            // Integer.valueOf throws NumberFormatException for a value such as "abc"; the catch
            // below then leaves the forum disabled.
            Glink.init(mContext, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, Integer.valueOf(cafeId));
            // Video recording and screenshots default to enabled when their keys are absent.
            boolean isVideoRecord = forumConfig.has("enbleVideoRecord") ? forumConfig.getBoolean("enbleVideoRecord") : true;
            Glink.setUseVideoRecord(mContext, isVideoRecord);
            boolean isScreenshot = forumConfig.has("enbleUseScreenshot") ? forumConfig.getBoolean("enbleUseScreenshot") : true;
            Glink.setUseScreenshot(mContext, isScreenshot);

            //设置sdk可用监听器
            Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
                @Override
                public void onSdkStarted() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum home show");
                    if (delegate != null) delegate.onForumSDKShow();
                }
            });

            //设置sdk不可用监听器
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum home hide");
                    if (delegate != null) delegate.onForumSDKDismiss();
                }
            });
            //设置应用协议banner点击回调
            Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
                @Override
                public void onClickAppSchemeBanner(String appScheme) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onClickAppSchemeBanner");
                    if (delegate != null) delegate.onForumClickAppSchemeBanner(appScheme);
                }
            });
            //设置加入论坛成功回调
            Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
                @Override
                public void onJoined() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumJoined");
                    if (delegate != null) delegate.onForumJoined();
                }
            });
            //设置发表文章回调
            Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
                @Override
                public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumJoined");
                    if (delegate != null) delegate.onForumPostedArticle(menuId, imageCount, videoCount);
                }
            });
            //设置发表评论回调
            Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
                @Override
                public void onPostedComment(int articleId) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumJoined");
                    if (delegate != null) delegate.onForumPostedComment(articleId);
                }
            });
            //设置点赞回调
            Glink.setOnVotedListener(new Glink.OnVotedListener() {
                @Override
                public void onVoted(int articleId) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumJoined");
                    if (delegate != null) delegate.onForumVoted(articleId);
                }
            });
            //设置截图回调
            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumScreenShot");
                    if (delegate != null) delegate.onForumScreenShot();
                }
            });
            //视频发布回调
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String videoPath) {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum onForumvideo");
                    if (delegate != null) delegate.onForumVideo(videoPath);
                }
            });
            // Set last, so any exception above leaves the forum marked uninitialized.
            isNaverForumInited = true;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a successful forum setup this only logs and returns.
     */
    public void startNaverForum() {
        if (!isNaverForumInited) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum sdk inite fail");
            return;
        }
        Glink.startHome(mContext);
    }

    public void publishForum() {
        if (!isNaverForumInited) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum sdk uninit or init fail,check config");
            return;
        }
        Glink.startWrite(mContext);
    }

    public void publishForumWithImage(String imagePath) {
        if (!isNaverForumInited) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum sdk uninit or init fail,check config");
            return;
        }
        // An empty or null path falls back to the plain write screen.
        if (TextUtils.isEmpty(imagePath)) {
            Glink.startWrite(mContext);
        } else {
            Glink.startImageWrite(mContext, imagePath);
        }
    }

    public void publishForumWithVideo(String videoPath) {
        if (!isNaverForumInited) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum sdk uninit or init fail,check config");
            return;
        }
        // An empty or null path falls back to the plain write screen, as in publishForumWithImage.
        if (TextUtils.isEmpty(videoPath)) {
            Glink.startWrite(mContext);
        } else {
            Glink.startVideoWrite(mContext, videoPath);
        }
    }

    @Override
    public void login(CGCallback callback) {
        // Fails fast, because the OAuth handler later reports through mCallback and has no other
        // way to reach the caller.
        if (callback == null) {
            throw new IllegalArgumentException("[ddsdk] login callback is null error");
        }
        mCallback = callback;
        // The outcome arrives asynchronously in mOAuthLoginHandler.
        mOAuthLoginInstance.startOauthLoginActivity((Activity) mContext, mOAuthLoginHandler);
    }

    @Override
    public void userUpdate(CGCallback callback) {
        // Shows no UI; it queries the profile with the stored access token, and a failed query
        // reports NaverLoginFail.
        mCallback = callback;
        new RequestApiTask().execute();
    }

    @Override
    public void logout() {
        // Deletes the token on a background thread and reports nothing back to the caller.
        new DeleteTokenTask().execute();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Logged in means a non-empty stored access token.
        return !TextUtils.isEmpty(mOAuthLoginInstance.getAccessToken(mContext));
    }

    @Override
    public void onUserLogin(String fpid) {
        // The ID is stored even when the forum is not set up, but it is synced to Glink only when
        // the forum is initialized.
        mFpid = fpid;
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "facebook onUserLogin: " + fpid);
        if (isNaverForumInited) {
            Glink.syncGameUserId(mContext, mFpid);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[gamesdk]:naver forum sdk uninit or init fail,check config");
        }
    }

    @Override
    public String getPlatformName() {
        return "naver";
    }

    /**
     * Runs the token deletion off the main thread; the empty onPostExecute means nothing happens
     * on completion.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mOAuthLoginInstance.logoutAndDeleteToken(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

        }
    }

    /**
     * Fetches the signed-in user's profile. doInBackground runs off the main thread, and
     * onPostExecute runs on the main thread, where the callback is invoked.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            // The token is read again here, so the request uses whatever token is stored at run
            // time.
            String accessToken = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, accessToken,
                    "https://openapi.naver.com/v1/nid/me");
        }

        @Override
        protected void onPostExecute(String content) {
            LogUtil.terminal(LogUtil.LogType.d, null, "devlog", "naver content:" + content);
            try {
                JSONObject json = new JSONObject(content);
                String resultCode = json.getString("resultcode");
                // Only the string "00" counts as success; any other result code is reported as
                // NaverLoginFail.
                if (resultCode.equals("00")) {
                    JSONObject response = json.getJSONObject("response");

                    // getString throws when id is missing, which the catch below turns into
                    // NaverLoginFail.
                    String userId = response.getString("id");
                    String displayName = null;
                    if (response.has("nickname"))
                        displayName = response.getString("nickname");
                    String headImgUrl = null;
                    if (response.has("profile_image"))
                        headImgUrl = response.getString("profile_image");
                    // For a response with id "x", nickname "n" and no profile_image, this builds a
                    // user with id "x", an empty image URL, name "n", empty fourth and fifth
                    // fields and the current access token.
                    user = new SocialUser(userId,
                            TextUtils.isEmpty(headImgUrl) ? "" : headImgUrl,
                            TextUtils.isEmpty(displayName) ? "" : displayName,
                            "",
                            "",
                            mOAuthLoginInstance.getAccessToken(mContext));

                    mCallback.onSuccess(user.toJson());
                } else {
                    mCallback.onError(CGError.NaverLoginFail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.onError(CGError.NaverLoginFail);
            }
        }
    }

    /**
     * A successful OAuth result triggers the profile request; a failure is reported as
     * NaverLoginCannel.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                new RequestApiTask().execute();
            } else {
                mCallback.onError(CGError.NaverLoginCannel);
            }
        }
    };

    /**
     * Receives forum events forwarded by the Glink listeners registered in initNaverForum; every
     * method is called on the same object set through setForumDelegate.
     */
    public interface Delegate {
        void onForumSDKShow();

        void onForumSDKDismiss();

        void onForumJoined();

        void onForumPostedArticle(int menuId, int imageCount, int videoCount);

        void onForumPostedComment(int articleId);

        void onForumVoted(int articleId);

        void onForumScreenShot();

        void onForumVideo(String videoPath);

        void onForumClickAppSchemeBanner(String appScheme);
    }
}
