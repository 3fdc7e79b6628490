// Stand-in for the Facebook Android SDK's com.facebook.gamingservices.FriendFinderDialog: the user closes it (cancel).
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog {
    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.FRIEND_FINDER_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show() {
        FacebookActivity.startForResult(activity, CallbackManagerImpl.FRIEND_FINDER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    public static class Result {
    }
}
