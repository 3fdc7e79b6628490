// Stand-in for Play Core's com.google.android.play.core.review.ReviewInfo (review 1.x): the grant to show one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    public final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
