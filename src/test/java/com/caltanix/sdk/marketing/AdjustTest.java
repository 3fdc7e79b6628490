package com.caltanix.sdk.marketing;

import com.adjust.sdk.Adjust;
import com.caltanix.example.MarketingHost;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AdjustTest extends MarketingJobTest {

    @Test
    public void trackEventSendsTheTokenWithItsParamsAsCallbackParameters() throws Exception {
        UnityHost.call("CGAdjustWrapper.adjustTrackEvent ev001");
        assertEquals("ev001", lastAdjustEvent().eventToken);
        assertEquals("{}", new TreeMap<>(lastAdjustEvent().callbackParameters).toString());

        UnityHost.call("CGAdjustWrapper.adjustTrackEvent ev002 '{\"gem\":\"100\",\"vip\":true}'");
        assertEquals("ev002", lastAdjustEvent().eventToken);
        assertEquals("{gem=100, vip=true}", new TreeMap<>(lastAdjustEvent().callbackParameters).toString());
    }

    @Test
    public void attributionReachesTheGameAndAnswersTheCampaignQueries() throws Exception {
        UnityHost.call("CGSdkWrapper.logUserLogin 100001");
        assertNull(UnityHost.call("CGAdjustWrapper.getAdjustId"));
        assertEquals(false, UnityHost.call("CGAdjustWrapper.isHighQualityUserFromAds"));

        MarketingHost.adjustAttribution("{\"adid\":\"adid-42\",\"network\":\"Facebook Installs\",\"clickLabel\":\"spring-gift\","
                + "\"trackerName\":\"Facebook Installs::acme_vo_us::ad1\",\"campaign\":\"acme_vo_us\"}");
        assertEquals("{\"fpid\":\"100001\",\"channel\":\"adjust\",\"label\":\"spring-gift\"}",
                UnityHost.message("OnSdkReceiveMarketingMessage"));
        assertEquals("Facebook Installs::acme_vo_us::ad1", UnityHost.call("CGAdjustWrapper.getCampaign"));
        assertEquals(true, UnityHost.call("CGAdjustWrapper.isHighQualityUserFromAds"));
        assertEquals("adid-42", UnityHost.call("CGAdjustWrapper.getAdjustId"));
    }

    @Test
    public void onlyAdsCampaignsWithAQualityMarkerAreHighQuality() throws Exception {
        Map<String, Boolean> campaigns = new LinkedHashMap<>();
        campaigns.put("acme_VO_us", true);
        campaigns.put("spring_aeo_br", true);
        campaigns.put("acme_2.5_jp", true);
        campaigns.put("acme_3.0_kr", true);
        campaigns.put("acme_video_us", false);
        campaigns.put("acme_us_2.5", false);
        for (Map.Entry<String, Boolean> campaign : campaigns.entrySet()) {
            MarketingHost.adjustAttribution("{\"campaign\":\"" + campaign.getKey() + "\"}");
            assertEquals(campaign.getKey(), campaign.getValue(), UnityHost.call("CGAdjustWrapper.isHighQualityUserFromAds"));
        }
    }

    @Test
    public void aNewUserAndItsFirstUserInfoSendTheirEventsOnce() throws Exception {
        String distinctId = DeviceUtils.getUuid(ContextUtils.getCurrentActivity());
        UnityHost.call("CGSdkWrapper.logNewUser 100002");
        assertEquals("nu4k9b", lastAdjustEvent().eventToken);
        assertEquals("{distinct_id=" + distinctId + ", fpid=100002}", new TreeMap<>(lastAdjustEvent().callbackParameters).toString());

        UnityHost.call("CGSdkWrapper.logUserLogin 100002");
        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s1 role-7 Ann 3 1 false");
        assertEquals("fl7x2a", lastAdjustEvent().eventToken);
        assertEquals("{distinct_id=" + distinctId + ", fpid=100002, role_id=role-7}", new TreeMap<>(lastAdjustEvent().callbackParameters).toString());

        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s1 role-7 Ann 4 1 false");
        assertEquals("the first-launch event goes once", 2, Adjust.events.size());
    }
}
