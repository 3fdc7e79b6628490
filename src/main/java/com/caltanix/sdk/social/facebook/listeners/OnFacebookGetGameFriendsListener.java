package com.caltanix.sdk.social.facebook.listeners;

import com.caltanix.sdk.CGError;

import org.json.JSONArray;

public interface OnFacebookGetGameFriendsListener {
    void onSuccess(JSONArray friends);

    void onError(CGError error);
}
