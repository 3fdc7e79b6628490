// Stand-in for the Naver Cafe (PLUG) SDK's com.naver.glink.android.sdk.Glink.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A forum screen opens (started), the user does what a test's own call has scripted (setUserActions), then closes it
 * (stopped); each step reaches its listener.
 */
public class Glink {

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String appScheme);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int menuId, int imageCount, int videoCount);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int articleId);
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    private static int cafeId;
    private static boolean useVideoRecord = true;
    private static boolean useScreenshot = true;
    private static String gameUserId;
    private static final List<String> userActions = new ArrayList<>();

    private static OnSdkStartedListener sdkStartedListener;
    private static OnSdkStoppedListener sdkStoppedListener;
    private static OnClickAppSchemeBannerListener appSchemeBannerListener;
    private static OnJoinedListener joinedListener;
    private static OnPostedArticleListener postedArticleListener;
    private static OnPostedCommentListener postedCommentListener;
    private static OnVotedListener votedListener;
    private static OnWidgetScreenshotClickListener screenshotClickListener;
    private static OnRecordFinishListener recordFinishListener;

    /**
     * What the user does on the next forum screen, in order: "join", "banner:&lt;scheme&gt;", "post:&lt;menuId&gt;",
     * "comment:&lt;articleId&gt;", "vote:&lt;articleId&gt;", "screenshot", "record:&lt;video uri&gt;".
     */
    public static synchronized void setUserActions(String... actions) {
        userActions.clear();
        userActions.addAll(Arrays.asList(actions));
    }

    public static int getCafeId() {
        return cafeId;
    }

    public static String getGameUserId() {
        return gameUserId;
    }

    public static void init(Context context, String clientId, String clientSecret, int cafe) {
        cafeId = cafe;
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Context context, boolean use) {
        useScreenshot = use;
    }

    public static void syncGameUserId(Context context, String userId) {
        gameUserId = userId;
    }

    public static void startHome(Context context) {
        open(0, 0);
    }

    public static void startWrite(Context context) {
        open(0, 0);
    }

    public static void startImageWrite(Context context, String imageUri) {
        open(1, 0);
    }

    public static void startVideoWrite(Context context, String videoUri) {
        open(0, 1);
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        sdkStartedListener = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        sdkStoppedListener = listener;
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) {
        appSchemeBannerListener = listener;
    }

    public static void setOnJoinedListener(OnJoinedListener listener) {
        joinedListener = listener;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        postedArticleListener = listener;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        postedCommentListener = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        votedListener = listener;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotClickListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    private static void open(final int attachedImages, final int attachedVideos) {
        if (cafeId == 0) {
            return;
        }
        final List<String> actions;
        synchronized (Glink.class) {
            actions = new ArrayList<>(userActions);
            userActions.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkStartedListener != null) {
                    sdkStartedListener.onSdkStarted();
                }
                for (String action : actions) {
                    perform(action, attachedImages, attachedVideos);
                }
                if (sdkStoppedListener != null) {
                    sdkStoppedListener.onSdkStopped();
                }
            }
        });
    }

    private static void perform(String action, int attachedImages, int attachedVideos) {
        int colon = action.indexOf(':');
        String name = colon < 0 ? action : action.substring(0, colon);
        String value = colon < 0 ? "" : action.substring(colon + 1);
        if (name.equals("join") && joinedListener != null) {
            joinedListener.onJoined();
        } else if (name.equals("banner") && appSchemeBannerListener != null) {
            appSchemeBannerListener.onClickAppSchemeBanner(value);
        } else if (name.equals("post") && postedArticleListener != null) {
            postedArticleListener.onPostedArticle(Integer.parseInt(value), attachedImages, attachedVideos);
        } else if (name.equals("comment") && postedCommentListener != null) {
            postedCommentListener.onPostedComment(Integer.parseInt(value));
        } else if (name.equals("vote") && votedListener != null) {
            votedListener.onVoted(Integer.parseInt(value));
        } else if (name.equals("screenshot") && useScreenshot && screenshotClickListener != null) {
            screenshotClickListener.onScreenshotClick();
        } else if (name.equals("record") && useVideoRecord && recordFinishListener != null) {
            recordFinishListener.onRecordFinished(value);
        }
    }
}
