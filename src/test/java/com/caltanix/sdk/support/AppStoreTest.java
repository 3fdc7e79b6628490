package com.caltanix.sdk.support;

import android.content.Intent;

import com.caltanix.example.UnityHost;
import com.helpshift.util.HelpshiftContext;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppStoreTest extends SupportSetup {

    @Test
    public void gotoAppStoreOpensTheGamesStorePageAndTellsHelpshift() throws Exception {
        UnityHost.call("CGAppRateWrapper.gotoAppStore");

        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.caltanix.sdk", intent.getDataString());
        Object[] event = HelpshiftContext.getCoreApi().getAnalyticsEventDM().events.get(0);
        assertEquals("reviewed", ((Map<?, ?>) event[1]).get("response"));
    }
}
