package com.caltanix.sdk.support;

import com.caltanix.example.UnityHost;
import com.helpshift.support.Support;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpshiftUnreadCountTest extends SupportSetup {

    @Test
    public void unreadCountIsSentToTheGameObject() throws Exception {
        Support.notificationCount = 3;
        UnityHost.call("CGHelpshiftWrapper.setGameObject HelpshiftManager");
        UnityHost.call("CGHelpshiftWrapper.setDelegate");
        UnityHost.call("CGHelpshiftWrapper.RequestUnreadMessageCount true");
        UnityHost.settle();

        assertEquals("{\"hsMessagesCount\":3}", UnityHost.message("DidReceiveUnreadMessagesCount"));
    }
}
