// Stand-in for the Facebook Android SDK's com.facebook.share.widget.GameRequestDialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user cancels unless a test's own call says the user sends (setUserSends); sent requests are kept where a test can read them.
 */
public class GameRequestDialog {
    public static final List<GameRequestContent> sent = new CopyOnWriteArrayList<>();

    private static List<String> userPicks;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The user sends the request, to its recipients or, when it names none, to the friends picked here; null: the user cancels.
     */
    public static void setUserSends(List<String> pickedFriends) {
        userPicks = pickedFriends;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        if (userPicks == null) {
            FacebookActivity.startForResult(activity, CallbackManagerImpl.GAME_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        sent.add(content);
        // the dialog sends the recipients as one comma-separated "to" parameter
        String to = TextUtils.join(",", content.getRecipients() != null ? content.getRecipients() : userPicks);
        Intent result = new Intent()
                .putExtra("request", String.valueOf(5000 + sent.size()))
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList(to.split(","))));
        FacebookActivity.startForResult(activity, CallbackManagerImpl.GAME_REQUEST_CODE, Activity.RESULT_OK, result);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
