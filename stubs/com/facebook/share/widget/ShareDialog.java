// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (its web share; no Facebook app here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user cancels unless a test's own call says the user posts (setUserPosts); posted contents are kept where a test can read them.
 */
public class ShareDialog {
    public static final List<ShareContent> posted = new CopyOnWriteArrayList<>();

    private static boolean userPosts;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether the user posts what the dialog shows (else the user cancels).
     */
    public static void setUserPosts(boolean posts) {
        userPosts = posts;
    }

    /**
     * The web share dialog shows links and open graph stories, and photos for a signed-in user.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (ShareLinkContent.class.isAssignableFrom(contentType) || ShareOpenGraphContent.class.isAssignableFrom(contentType)) {
            return true;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return SharePhotoContent.class.isAssignableFrom(contentType) && accessToken != null && !accessToken.isExpired();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    throw new FacebookException("Cannot share a photo without a bitmap or Uri set");
                }
            }
        }
        if (!userPosts) {
            FacebookActivity.startForResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        posted.add(content);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String postId = (accessToken == null ? "" : accessToken.getUserId() + "_") + (1000 + posted.size());
        FacebookActivity.startForResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("post_id", postId));
    }
}
