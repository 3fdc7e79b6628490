package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;

public interface OnFacebookShareListener {
    void onSuccess(String postId);

    void onError(CGError error);
}
