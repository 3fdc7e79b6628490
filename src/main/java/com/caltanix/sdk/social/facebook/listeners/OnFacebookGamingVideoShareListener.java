package com.caltanix.sdk.social.facebook.listeners;

public interface OnFacebookGamingVideoShareListener {
    void onProgress(int percent);

    void onVideoUpLoadCompleted();
}
