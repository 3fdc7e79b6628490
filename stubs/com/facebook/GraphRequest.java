// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me and /me/friends for the Facebook user a test's own call has set (LoginManager.setAccount) when the request
 * carries that user's current token, else a Graph API error.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        JSONObject user = LoginManager.getAccount();
        if (accessToken.isExpired() || user == null || !accessToken.getUserId().equals(user.optString("id"))) {
            return error(190, "Error validating access token: The session is invalid.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                return new GraphResponse(fields(user), null);
            } else if (path.equals("me/friends")) {
                JSONArray friends = new JSONArray();
                JSONArray all = LoginManager.getFriends();
                // without user_friends the friend list is empty
                if (all != null && accessToken.getPermissions().contains("user_friends")) {
                    for (int i = 0; i < all.length(); i++) {
                        friends.put(fields(all.getJSONObject(i)));
                    }
                }
                return new GraphResponse(new JSONObject().put("data", friends), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + path);
    }

    private JSONObject fields(JSONObject object) throws JSONException {
        JSONObject out = new JSONObject().put("id", object.getString("id"));
        String fields = parameters.getString("fields");
        if (fields != null) {
            for (String field : fields.split(",")) {
                if (object.has(field)) {
                    out.put(field, object.get(field));
                }
            }
        }
        return out;
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
