package com.caltanix.sdk.support;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.caltanix.example.UnityHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessengerBotTest extends SupportSetup {

    @Test
    public void messengerBotOpensThePageWithTheRefOnlyWhenMessengerIsInstalled() throws Exception {
        assertEquals(0, UnityHost.call("CGBotWrapper.getMessengerBotState"));
        UnityHost.call("CGBotWrapper.openFbMessengerApp chest_offer 2");
        assertNull(nextStartedActivity());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        assertEquals(1, UnityHost.call("CGBotWrapper.getMessengerBotState"));
        UnityHost.call("CGBotWrapper.openFbMessengerApp chest_offer 2");

        Intent intent = nextStartedActivity();
        assertEquals("https://m.me/acmedemogame?ref=chest_offer", intent.getDataString());
        assertEquals("com.facebook.orca", intent.getPackage());
    }
}
