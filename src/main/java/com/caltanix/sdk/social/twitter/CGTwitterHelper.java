package com.caltanix.sdk.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a tweet (text, hashtags and an image) through the Twitter app, with an Android share intent
 */
public class CGTwitterHelper {

    private static final String LOG_TAG = CGTwitterHelper.class.getSimpleName();
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    // the manifest's FileProvider, whose authority is the app's package followed by this
    private static final String FILE_PROVIDER_AUTHORITY = ".caltanix.fileprovider";

    private static final CGTwitterHelper instance = new CGTwitterHelper();

    private static CGLogUtil mLogUtil = new CGLogUtil("social", LOG_TAG);

    private TwitterShareCallBack delegate;

    public static CGTwitterHelper getInstance() {
        return instance;
    }

    public void setDelegate(TwitterShareCallBack delegate) {
        this.delegate = delegate;
    }

    /**
     * share to twitter, the result goes to the delegate
     *
     * @param imageData base64 encoded image, used when there is no imagePath
     * @param imagePath a local image file or an http(s) url that is downloaded first
     * @param hashTags  hashtags separated by commas or spaces
     */
    public void shareToTwitterKit(String textContent, String imageData, String imagePath, String hashTags) {
        share(textContent, imageData, imagePath, hashTags, delegate);
    }

    /**
     * share to twitter without a result
     */
    public void shareToTwitter(String textContent, String imageData, String hashTags) {
        share(textContent, imageData, null, hashTags, null);
    }

    private void share(String textContent, String imageData, String imagePath, String hashTags, final TwitterShareCallBack callBack) {
        final String status = buildStatus(textContent, hashTags);

        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                new DownloadImgTask(status, callBack).execute(imagePath);
                return;
            }
            File imageFile = new File(imagePath);
            if (!imageFile.isFile()) {
                fail(callBack, CGError.TwitterShareImageFileNotFoundError, "image file not found: " + imagePath);
                return;
            }
            send(status, imageFile, callBack);
        } else if (!TextUtils.isEmpty(imageData)) {
            try {
                byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                File imageFile = new File(ContextUtils.getCurrentActivity().getCacheDir(), "twitter_share_image");
                OutputStream out = new FileOutputStream(imageFile);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                send(status, imageFile, callBack);
            } catch (Exception e) {
                fail(callBack, CGError.TwitterShareFailed, "image data error: " + e.getMessage());
            }
        } else {
            send(status, null, callBack);
        }
    }

    private String buildStatus(String textContent, String hashTags) {
        StringBuilder status = new StringBuilder(textContent == null ? "" : textContent);
        if (!TextUtils.isEmpty(hashTags)) {
            for (String tag : hashTags.split("[,\\s]+")) {
                if (!TextUtils.isEmpty(tag)) {
                    status.append(status.length() > 0 ? " " : "").append(tag.startsWith("#") ? tag : "#" + tag);
                }
            }
        }
        return status.toString();
    }

    private void send(String status, File imageFile, TwitterShareCallBack callBack) {
        Activity activity = ContextUtils.getCurrentActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TWITTER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, status);
        if (imageFile != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_AUTHORITY, imageFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(callBack, CGError.TwitterShareFailed, "twitter app not installed");
            return;
        }
        activity.startActivity(intent);

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("twitter share: " + status)
                .build());
        if (callBack != null) {
            callBack.onSuccess(status);
        }
    }

    private void fail(TwitterShareCallBack callBack, CGError error, String message) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.e)
                .logs("twitter share fail: " + message)
                .build());
        if (callBack != null) {
            callBack.onFailure(error);
        }
    }

    private class DownloadImgTask extends AsyncTask<String, Void, File> {
        private final String status;
        private final TwitterShareCallBack callBack;

        DownloadImgTask(String status, TwitterShareCallBack callBack) {
            this.status = status;
            this.callBack = callBack;
        }

        @Override
        protected File doInBackground(String... params) {
            File imageFile = new File(ContextUtils.getCurrentActivity().getCacheDir(), "twitter_share_image");
            try {
                InputStream in = new URL(params[0]).openStream();
                try {
                    OutputStream out = new FileOutputStream(imageFile);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return imageFile;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File imageFile) {
            if (imageFile == null) {
                fail(callBack, CGError.TwitterShareDownloadImageError, "download image error");
            } else {
                send(status, imageFile, callBack);
            }
        }
    }

    public interface TwitterShareCallBack {
        void onSuccess(String status);

        void onFailure(CGError error);

        void onCannel();
    }
}
