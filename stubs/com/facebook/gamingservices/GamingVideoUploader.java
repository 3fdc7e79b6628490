// Stand-in for the Facebook Android SDK's com.facebook.gamingservices.GamingVideoUploader.
package com.facebook.gamingservices;

import android.content.Context;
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
 * Reads the video, reports the progress and answers as Graph's chunked me/videos upload does: the video id for a signed-in
 * user, else an error.
 */
public class GamingVideoUploader {
    private static int uploads;

    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, final GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(videoUri);
        long size = 0;
        try {
            byte[] chunk = new byte[1 << 20];
            for (int n; (n = in.read(chunk)) > 0; ) {
                size += n;
            }
            in.close();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphResponse response;
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, new FacebookRequestError(2500, "An active access token must be used."));
        } else {
            try {
                response = new GraphResponse(new JSONObject().put("success", true).put("video_id", String.valueOf(8000 + ++uploads)), null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final GraphResponse answer = response;
        final long total = size;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer.getError() == null) {
                    callback.onProgress(total, total);
                }
                callback.onCompleted(answer);
            }
        });
    }
}
