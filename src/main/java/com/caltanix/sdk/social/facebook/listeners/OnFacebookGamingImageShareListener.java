package com.caltanix.sdk.social.facebook.listeners;

public interface OnFacebookGamingImageShareListener {
    void onImageUpLoadCompleted();
}
