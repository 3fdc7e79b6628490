// Stand-in for the Facebook Android SDK's com.facebook.gamingservices.GamingImageUploader.
package com.facebook.gamingservices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the image and answers as Graph's me/photos does: the new media id for a signed-in user, else an error.
 */
public class GamingImageUploader {
    private static int uploads;

    private final Context context;

    public GamingImageUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri imageUri, final boolean shouldLaunchMediaDialog,
                                     final GraphRequest.Callback callback) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        try {
            in.close();
        } catch (IOException ignored) {
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphResponse response;
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, new FacebookRequestError(2500, "An active access token must be used."));
        } else {
            try {
                response = new GraphResponse(new JSONObject().put("id", String.valueOf(7000 + ++uploads)), null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer);
                if (shouldLaunchMediaDialog && answer.getError() == null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://fb.gg/me/media_asset/" + answer.getJSONObject().optString("id"))));
                }
            }
        });
    }
}
