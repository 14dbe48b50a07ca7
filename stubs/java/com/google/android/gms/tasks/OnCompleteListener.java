/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services tasks; kept a stand-in with the sign-in one, whose play-services-auth is not served here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
