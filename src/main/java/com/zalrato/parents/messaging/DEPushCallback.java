/*
 * Single-method callback that receives a Firebase RemoteMessage for a push notification.
 */
package com.zalrato.parents.messaging;

import com.google.firebase.messaging.RemoteMessage;

public interface DEPushCallback {
    public void onPushNotification(RemoteMessage remoteMessage);
}
