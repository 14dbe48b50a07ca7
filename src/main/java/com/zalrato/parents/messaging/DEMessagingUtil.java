/*
 * Gets a Firebase Cloud Messaging token for the app and checks that Google Play services are
 * available. checkPlayServicesAvailability is the entry point. When Play services are available
 * and no token is stored yet, it starts generateToken on a new thread. When they are not
 * available, it shows the Play services error dialog on the UI thread. generateToken deletes the
 * current token, requests a fresh one and stores it in DEUserPreferences. It calls the listener
 * only when a register code is stored and the token has changed. The stored messaging token is the
 * state the two methods share.
 */
package com.zalrato.parents.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.zalrato.common.preferences.DEUserPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class DEMessagingUtil {
    /**
     * Callback raised when generateToken stores a token that differs from the previous one for a
     * user with a register code.
     */
    public interface PustTokenListener {
        void OnNewToken();
    }
    /**
     * The work is asynchronous, so the method returns before any token arrives. The catch only
     * sees exceptions thrown while the tasks are being started, not those raised later inside the
     * callbacks.
     */
    public static final void generateToken( final Activity activity, final PustTokenListener listener) {
        try {
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                // The new token is requested only once deletion has completed, whether or not it
                // succeeded, because the outcome of task is never checked.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task1 -> {
                    if (!task1.isSuccessful()) {
                        Log.w("DEMessaging", "getInstanceId failed", task1.getException());
                        return;
                    }
                    // The old token has to be read before setMessagingToken overwrites it;
                    // otherwise the comparison below would always see equal values.
                    String oldToken = DEUserPreferences.getMessagingToken(activity);
                    String token = task1.getResult().toString();
                    DEUserPreferences.setMessagingToken(activity.getApplicationContext(), token);
                    String registerCode = DEUserPreferences.getRegisterCode(activity.getApplicationContext());
                    // Example: with a non-empty register code, old token A and new token B, the
                    // listener fires. With an empty register code, or with B equal to A, it does
                    // not.
                    if (!registerCode.isEmpty() && !token.equals(oldToken)) {
                        if (listener != null) {
                            listener.OnNewToken();
                        }
                    }
                });
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final int checkPlayServicesAvailability(final Activity activity) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(result == ConnectionResult.SUCCESS) {
            String messagingToken = DEUserPreferences.getMessagingToken(activity);
            // Null and empty both mean that no token is stored, and only then is a token
            // generated. The null listener means no callback follows.
            if(messagingToken==null || messagingToken.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        generateToken(activity, null);
                    }
                }).start();
            }
        } else {
            // runOnUiThread makes the error dialog show on the UI thread, whichever thread calls
            // this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = googleApiAvailability.getErrorDialog(activity, result, 2000);
                    dialog.show();
                }
            });
        }
        // The raw ConnectionResult code is returned, so callers can tell SUCCESS from each error
        // case themselves.
        return result;
    }


}
