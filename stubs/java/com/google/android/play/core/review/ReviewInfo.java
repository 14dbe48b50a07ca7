/*
 * Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review as the code imports it, from Play Core, which is not served here).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
