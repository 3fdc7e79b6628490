// Plays the parts around the game that marketing needs: Adjust's servers attributing the install, and the player
// answering or leaving the SurveyMonkey survey the game opened; then prints what Adjust, Firebase Analytics and
// ThinkingData kept. Called from a calls file like a wrapper ("MarketingHost.surveyBack").
package com.caltanix.example;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.caltanix.sdk.marketing.survey.SimpleFragmentActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class MarketingHost {
    private static ActivityController<SimpleFragmentActivity> survey;

    /** Adjust's servers attribute the install: a JSON object of the attribution's fields. */
    public static void adjustAttribution(String json) throws Exception {
        JSONObject fields = new JSONObject(json);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = fields.optString("adid", null);
        attribution.clickLabel = fields.optString("clickLabel", null);
        attribution.network = fields.optString("network", null);
        attribution.trackerName = fields.optString("trackerName", null);
        attribution.campaign = fields.optString("campaign", null);
        Adjust.attribute(attribution);
    }

    /** The survey screen reaches a page: the player answered (.../survey-thanks/...) or the link led elsewhere. */
    public static void surveyPage(String url) {
        WebView webView = surveyWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** The player leaves the survey screen with the back key. */
    public static void surveyBack() {
        surveyWebView();
        survey.get().onBackPressed();
    }

    /**
     * @return the WebView of the survey screen the game opened last, which is launched the first time it is asked for
     */
    public static WebView surveyWebView() {
        Intent started = shadowOf(UnityHost.controller.get()).getNextStartedActivity();
        if (started != null && SimpleFragmentActivity.class.getName().equals(started.getComponent().getClassName())) {
            survey = Robolectric.buildActivity(SimpleFragmentActivity.class, started).setup();
        }
        ViewGroup content = survey.get().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /** Prints what Adjust, Firebase Analytics and ThinkingData kept. */
    public static void recorded() {
        for (AdjustEvent event : Adjust.events) {
            System.out.println("Adjust event " + event.eventToken + " " + event.callbackParameters);
        }
        System.out.println("Adjust push token " + Adjust.pushToken + ", offline " + Adjust.offlineMode);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        System.out.println("Firebase user " + analytics.userId + " " + analytics.userProperties);
        for (Object[] event : analytics.events) {
            System.out.println("Firebase event " + event[0] + " " + event[1]);
        }
        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(null, "acme-demo-ta", null);
        System.out.println("ThinkingData " + ta.serverUrl + " auto-track " + ta.autoTrack);
        for (JSONObject record : ta.records) {
            System.out.println("ThinkingData " + record);
        }
    }
}
