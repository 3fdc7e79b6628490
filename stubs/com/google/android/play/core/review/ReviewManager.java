// Stand-in for Play Core's com.google.android.play.core.review.ReviewManager (review 1.x). The Play Store is taken
// as present: a review flow is granted for the app, and each flow launched is kept.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewManager {
    // the ReviewInfo of each review flow launched
    public static final List<ReviewInfo> launched = new CopyOnWriteArrayList<>();

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(true, new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        boolean granted = reviewInfo != null && reviewInfo.packageName.equals(activity.getPackageName());
        if (granted) {
            launched.add(reviewInfo);
        }
        return new Task<>(granted, null);
    }
}
