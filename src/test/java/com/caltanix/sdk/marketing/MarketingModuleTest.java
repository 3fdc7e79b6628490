package com.caltanix.sdk.marketing;

import com.adjust.sdk.Adjust;
import com.caltanix.example.UnityHost;
import com.caltanix.sdk.CGSdk;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MarketingModuleTest extends MarketingJobTest {

    @Test
    public void theConfigsAdaptersAreStartedAndHearTheActivity() throws Exception {
        assertTrue(CGSdk.isModuleHelperEnabled("marketing", "survey"));
        assertFalse(CGSdk.isModuleHelperEnabled("marketing", "helpshift"));
        assertEquals("acmedemo2026", Adjust.config.appToken);
        assertFalse(Adjust.paused);
        controller.pause();
        assertTrue("Adjust hears the game go to the background", Adjust.paused);
        controller.resume();
    }

    @Test
    public void aNewUserOfTheGamesOwnAccountsReachesThinkingData() throws Exception {
        UnityHost.call("CGSdkWrapper.logNewUser 100001");
        assertEquals("100001", taRecord("track", "new_user").getString("#account_id"));
    }

    @Test
    public void traceDataReachesTheChannelsItsBitsName() throws Exception {
        UnityHost.call("CGSdkWrapper.traceData all '{\"slot\":\"2\"}' 50");
        assertEquals("all", lastAdjustEvent().eventToken);
        assertEquals("all", analytics().events.get(0)[0]);
        assertEquals("2", taRecord("track", "all").getJSONObject("properties").getString("slot"));

        UnityHost.call("CGSdkWrapper.traceData ta_only '' 2");
        UnityHost.call("CGSdkWrapper.traceData bi_only '' 4");
        assertEquals(1, Adjust.events.size());
        assertEquals(1, analytics().events.size());
        assertEquals(2, ta().records.size());

        UnityHost.call("CGSdkWrapper.traceData no_adjust '' -1");
        assertEquals("-1 is every channel but Adjust", 1, Adjust.events.size());
        assertEquals("no_adjust", analytics().events.get(1)[0]);
        assertEquals(3, ta().records.size());
    }
}
