package com.caltanix.sdk.social;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.utils.ContextUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwitterShareTest extends SocialJobTest {

    private static void installTwitter() throws Exception {
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(composer, filter);
    }

    private static Intent started() {
        return shadowOf(ContextUtils.getCurrentActivity()).getNextStartedActivity();
    }

    @Test
    public void shareTwitterKitHandsTheTweetToTwitterAndReportsIt() throws Exception {
        installTwitter();
        assertEquals("{\"post_id\": \"Level 3! #acme #level3\"}",
                run("CGTwitterWrapper.shareTwitterKit 'Level 3!' null null 'acme, #level3'", "OnShareSuccess"));
        Intent tweet = started();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Level 3! #acme #level3", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareTwitterNoCallBackSharesTheImageDataWithoutAnswer() throws Exception {
        installTwitter();
        String image = Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        UnityHost.call("CGTwitterWrapper.shareTwitterNoCallBack 'Level 3!' " + image + " acme");
        UnityHost.settle();
        Intent tweet = started();
        assertEquals("image/*", tweet.getType());
        assertEquals("content://com.caltanix.sdk.caltanix.fileprovider/cache/twitter_share_image", tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue("Twitter may read the image", (tweet.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(UnityHost.message("OnShareSuccess"));
    }

    @Test
    public void aShareFailsWithoutTwitterOrWithoutItsImage() throws Exception {
        assertEquals("no Twitter app", 2604, errorCode(run("CGTwitterWrapper.shareTwitterKit hi null null acme", "OnShareFail")));
        installTwitter();
        assertEquals(2608, errorCode(run("CGTwitterWrapper.shareTwitterKit hi null /no/such.png acme", "OnShareFail")));
        assertEquals(2607, errorCode(run("CGTwitterWrapper.shareTwitterKit hi null " + server.getUrl() + "/none.png acme", "OnShareFail")));
        assertNull(started());
    }
}
