package com.caltanix.sdk.support;

import com.caltanix.example.UnityHost;
import com.helpshift.Core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpshiftLoginTest extends SupportSetup {

    @Test
    public void helpshiftLogsTheUserInThenTheGameUserWhenTheConfigSendsIt() throws Exception {
        assertEquals("acme.helpshift.com", Core.domain);
        assertEquals(activity.getResources().getIdentifier("fp__gcm_icon", "drawable", activity.getPackageName()),
                Core.installConfig.notificationIcon);
        assertEquals("100001", Core.user.identifier);

        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s7 game-42 Hero 12 3 true");
        assertEquals("game-42", Core.user.identifier);
        assertEquals("Hero", Core.user.name);
    }
}
