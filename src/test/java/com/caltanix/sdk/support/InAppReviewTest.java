package com.caltanix.sdk.support;

import com.caltanix.example.UnityHost;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InAppReviewTest extends SupportSetup {

    @Test
    public void inAppReviewLaunchesTheReviewFlowPrefetchedAtStart() throws Exception {
        UnityHost.call("CGAppRateWrapper.inAppReview");
        UnityHost.settle();

        assertEquals(1, ReviewManager.launched.size());
        assertEquals("com.caltanix.sdk", ReviewManager.launched.get(0).packageName);
    }
}
