/*
 * Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review as the code
 * imports it, from Play Core, which is not served here): a review request always fails, so the app opens the store link instead.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(null, new Exception("In-app review is not available"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, null);
    }
}
