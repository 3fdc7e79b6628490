package com.caltanix.sdk.support;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.caltanix.example.UnityHost;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.util.HelpshiftContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppRateDialogTest extends SupportSetup {

    @Test
    public void rateDialogButtonsAnswerTheGame() throws Exception {
        UnityHost.call("CGAppRateWrapper.setGameObject RateManager");
        UnityHost.call("CGAppRateWrapper.setTheme CGSupportCustomTheme");
        UnityHost.call("CGAppRateWrapper.showAppRate");
        assertTrue(dialog().isShowing());
        assertEquals("CGSupportCustomTheme", activity.getResources().getResourceEntryName(
                ((ContextThemeWrapper) dialog().getContext()).getThemeResId()));

        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("go to rate", UnityHost.message("OnCGAppRateClickRate"));
        assertEquals("https://play.google.com/store/apps/details?id=com.caltanix.sdk",
                nextStartedActivity().getDataString());

        UnityHost.call("CGAppRateWrapper.showAppRate");
        tap(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("go to feedback", UnityHost.message("OnCGAppRateClickFeedback"));
        assertEquals(ParentActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        UnityHost.call("CGAppRateWrapper.showAppRate");
        dialog().onBackPressed();
        UnityHost.settle();
        assertEquals("the back key closes it too", "close rate", UnityHost.message("OnCGAppRateClose"));

        UnityHost.call("CGAppRateWrapper.showAppRate");
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("close rate", UnityHost.message("OnCGAppRateClose"));

        List<Object> responses = new ArrayList<>();
        for (Object[] event : HelpshiftContext.getCoreApi().getAnalyticsEventDM().events) {
            responses.add(((Map<?, ?>) event[1]).get("response"));
        }
        assertEquals("[reviewed, feedback, later, later]", responses.toString());
    }
}
