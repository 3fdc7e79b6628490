package com.caltanix.sdk.support;

import android.app.AlertDialog;
import android.view.View;

import com.caltanix.example.UnityHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.helpshift.util.HelpshiftContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Support with the rate helper only, configured for another game's package.
 */
public class SupportWithoutHelpshiftTest extends SupportSetup {

    @Override
    protected void configure(JsonObject support) {
        JsonArray adapters = new JsonArray();
        adapters.add("rate");
        support.add("adapters", adapters);
        support.getAsJsonObject("rate").addProperty("pkgname", "com.acme.othergame");
    }

    @Test
    public void withoutHelpshiftAndForAnotherPackageTheDialogOffersOnlyClose() throws Exception {
        UnityHost.call("CGHelpshiftWrapper.showConversation");
        assertNull("help is disabled", nextStartedActivity());

        UnityHost.call("CGAppRateWrapper.setGameObject RateManager");
        UnityHost.call("CGAppRateWrapper.showAppRate");
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("close rate", UnityHost.message("OnCGAppRateClose"));
        assertTrue("no Helpshift analytics", HelpshiftContext.getCoreApi().getAnalyticsEventDM().events.isEmpty());
    }
}
