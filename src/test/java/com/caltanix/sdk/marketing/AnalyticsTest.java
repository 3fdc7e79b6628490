package com.caltanix.sdk.marketing;

import android.os.Bundle;

import com.caltanix.example.UnityHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AnalyticsTest extends MarketingJobTest {

    @Test
    public void setUserPropertiesGivesFirebaseEachPropertyAsText() throws Exception {
        UnityHost.call("CGGoogleAnalyticsWrapper.setUserProperties '{\"tier\":\"gold\",\"level\":4}'");
        assertEquals("gold", analytics().userProperties.get("tier"));
        assertEquals("4", analytics().userProperties.get("level"));
    }

    @Test
    public void traceEventLogsTheEventWithItsParams() throws Exception {
        UnityHost.call("CGGoogleAnalyticsWrapper.traceEvent level_start ''");
        UnityHost.call("CGGoogleAnalyticsWrapper.traceEvent level_end '{\"level\":4,\"result\":\"win\",\"score\":2.5}'");

        assertEquals(2, analytics().events.size());
        assertEquals("level_start", analytics().events.get(0)[0]);
        assertEquals(0, ((Bundle) analytics().events.get(0)[1]).size());
        assertEquals("level_end", analytics().events.get(1)[0]);
        Bundle params = (Bundle) analytics().events.get(1)[1];
        assertEquals(4, params.getInt("level"));
        assertEquals("win", params.getString("result"));
        assertEquals(2.5, params.getDouble("score"), 0);
        assertEquals("the params are no user properties", null, analytics().userProperties.get("result"));
    }
}
