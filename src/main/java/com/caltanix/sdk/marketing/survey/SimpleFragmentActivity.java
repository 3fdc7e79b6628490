package com.caltanix.sdk.marketing.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷界面: shows the SurveyMonkey survey of a hash in a WebView, with the custom parameters in its link,
 * and tells CGSurveyHelper how it ended (submitted, failed or left)
 */
public class SimpleFragmentActivity extends Activity {

    private static final String LOG_TAG = SimpleFragmentActivity.class.getSimpleName();
    private static final String EXTRA_SURVEY_HASH = "survey_hash";
    private static final String EXTRA_SURVEY_PARAMS = "survey_params";
    private static final String SURVEY_URL = "https://www.surveymonkey.com/r/";
    private static final String SURVEY_THANKS_PATH = "/survey-thanks";
    private static final String SURVEY_CLOSED_PATH = "/survey-closed";
    private static final String ERROR_DOMAIN = "SurveyMonkey";

    private static final int ERROR_CODE_BAD_CONNECTION = 2;
    private static final int ERROR_CODE_COLLECTOR_CLOSED = 4;
    private static final int ERROR_CODE_RESPONDENT_EXITED_SURVEY = 8;
    private static final int ERROR_CODE_NONEXISTENT_LINK = 9;
    private static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 10;

    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    private boolean answered;

    public static void startActivity(Activity ctx, String surveyHash, JSONObject params) {
        Intent intent = new Intent(ctx, SimpleFragmentActivity.class);
        intent.putExtra(EXTRA_SURVEY_HASH, surveyHash);
        if (params != null) {
            intent.putExtra(EXTRA_SURVEY_PARAMS, params.toString());
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri.Builder builder = Uri.parse(SURVEY_URL + getIntent().getStringExtra(EXTRA_SURVEY_HASH)).buildUpon();
        String params = getIntent().getStringExtra(EXTRA_SURVEY_PARAMS);
        if (params != null) {
            try {
                JSONObject custom = new JSONObject(params);
                Iterator<String> keys = custom.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.appendQueryParameter(key, String.valueOf(custom.get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String surveyUrl = builder.build().toString();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("open survey:" + surveyUrl).build());

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onSurveyPage(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onSurveyPage(url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_BAD_CONNECTION, description));
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!request.isForMainFrame()) {
                    return;
                }
                if (errorResponse.getStatusCode() == 404) {
                    finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_NONEXISTENT_LINK, "survey link not found"));
                } else if (errorResponse.getStatusCode() >= 500) {
                    finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_INTERNAL_SERVER_ERROR, "survey server error " + errorResponse.getStatusCode()));
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(surveyUrl);
    }

    private void onSurveyPage(String url) {
        if (url.contains(SURVEY_THANKS_PATH)) {
            finishSurvey(null);
        } else if (url.contains(SURVEY_CLOSED_PATH)) {
            finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_COLLECTOR_CLOSED, "survey collector closed"));
        }
    }

    @Override
    public void onBackPressed() {
        finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_RESPONDENT_EXITED_SURVEY, "respondent exited survey"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishSurvey(new SMError(ERROR_DOMAIN, ERROR_CODE_RESPONDENT_EXITED_SURVEY, "survey closed before an answer"));
    }

    private void finishSurvey(SMError error) {
        if (answered) {
            return;
        }
        answered = true;
        CGSurveyHelper.getInstance().setSurveyCallback(error);
        finish();
    }
}
