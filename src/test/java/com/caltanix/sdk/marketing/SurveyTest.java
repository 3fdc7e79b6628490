package com.caltanix.sdk.marketing;

import android.webkit.WebView;

import com.caltanix.example.MarketingHost;
import com.caltanix.example.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends MarketingJobTest {

    @Before
    public void listen() throws Exception {
        UnityHost.call("CGSurveyWrapper.setGameObject SurveyManager");
    }

    @Test
    public void anAnsweredSurveyTellsTheGameItsHash() throws Exception {
        UnityHost.call("CGSurveyWrapper.showSurvey ABC123 '{\"fpid\":\"100001\",\"server\":\"s1\"}'");
        assertEquals("https://www.surveymonkey.com/r/ABC123?fpid=100001&server=s1",
                shadowOf(MarketingHost.surveyWebView()).getLastLoadedUrl());

        MarketingHost.surveyPage("https://www.surveymonkey.com/survey-thanks/?sm=x1");
        assertEquals("ABC123", UnityHost.message("OnCGSurveySubmitSuccess"));
    }

    @Test
    public void leavingTheSurveyIsAnError() throws Exception {
        UnityHost.call("CGSurveyWrapper.showSurvey ABC123 ''");
        MarketingHost.surveyBack();
        JSONObject error = new JSONObject(UnityHost.message("OnCGSurveySubmitError"));
        assertEquals(3308, error.getInt("errorCode"));
        assertEquals("ABC123", new JSONObject(error.getString("extra")).getString("hash"));
    }

    @Test
    public void aSurveyWithoutHashIsAnUnknownError() throws Exception {
        UnityHost.call("CGSurveyWrapper.showSurvey '' ''");
        assertEquals("{\"errorCode\":3300}", UnityHost.message("OnCGSurveySubmitError"));
    }

    @Test
    public void aClosedCollectorOrNoConnectionEndsTheSurveyWithItsCode() throws Exception {
        UnityHost.call("CGSurveyWrapper.showSurvey ABC123 ''");
        MarketingHost.surveyPage("https://www.surveymonkey.com/survey-closed/?sm=x1");
        assertEquals(3304, new JSONObject(UnityHost.message("OnCGSurveySubmitError")).getInt("errorCode"));

        UnityHost.call("CGSurveyWrapper.showSurvey ABC123 ''");
        WebView webView = MarketingHost.surveyWebView();
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.surveymonkey.com/r/ABC123");
        JSONObject error = new JSONObject(UnityHost.message("OnCGSurveySubmitError"));
        assertEquals(3302, error.getInt("errorCode"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", new JSONObject(error.getString("extra")).getString("description"));
    }
}
