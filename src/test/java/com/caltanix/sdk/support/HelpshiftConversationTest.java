package com.caltanix.sdk.support;

import android.content.Intent;

import com.caltanix.example.UnityHost;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.helpshift.support.activities.ParentActivity;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpshiftConversationTest extends SupportSetup {

    @Test
    public void showConversationOpensHelpshiftWithTheUserTagsAndTheme() throws Exception {
        UnityHost.call("CGHelpshiftWrapper.setCustomTags '{\"server\":\"s7\"}'");
        UnityHost.call("CGHelpshiftWrapper.setCustomTheme CGSupportCustomTheme");
        UnityHost.call("CGHelpshiftWrapper.showConversation");

        Intent intent = nextStartedActivity();
        assertEquals(ParentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("support_mode", -1));
        Map<?, ?> metadata = (Map<?, ?>) Support.apiConfig.toMap().get("hs-custom-metadata");
        assertEquals("100001", metadata.get("Funplus ID"));
        assertArrayEquals(new String[]{"servers7"}, (String[]) metadata.get("hs-tags"));
        assertTrue(Core.theme > 0);
        assertEquals(activity.getResources().getIdentifier("CGSupportCustomTheme", "style", activity.getPackageName()), Core.theme);

        UnityHost.call("CGHelpshiftWrapper.setCustomTheme cg_helpshift_reset_theme");
        UnityHost.call("CGHelpshiftWrapper.showConversation");
        assertEquals("the reset name puts Helpshift's own theme back", 0, Core.theme);
    }
}
