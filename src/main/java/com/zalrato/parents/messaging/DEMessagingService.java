package com.zalrato.parents.messaging;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.zalrato.common.models.PushMessage;
import com.zalrato.common.notificationDisplay.notificationDisplay;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DEMainMenu;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages: a screen in the foreground that registered itself as currentReceiver
 * gets them directly; otherwise a notification is shown that opens DEInitialView with the push.
 */
public class DEMessagingService extends FirebaseMessagingService {

    /** The push "command" that tells the calendar changed. */
    public static final int COMMAND_CALENDAR = 2;

    public static DEPushCallback currentReceiver = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (currentReceiver != null) {
            currentReceiver.onPushNotification(remoteMessage);
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        int idChannel = parseInt(data.get("idChannel"));

        // DEInitialView opens the push's screen by its class name.
        String command = DEMainMenu.class.getName();
        if (parseInt(data.get("command")) == COMMAND_CALENDAR)
            command = DECalendarViewNew.class.getName();

        Intent intent = new Intent(this, DEInitialView.class);
        Bundle extras = new Bundle();
        extras.putSerializable("pushMessage", new PushMessage(text(data.get("message")), text(data.get("schemaName")), command, idChannel));
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idChannel, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationDisplay.showNotification(this, text(data.get("title")), text(data.get("message")), R.drawable.ic_push, R.drawable.ic_launcher, R.color.system_font_dark, idChannel, pendingIntent, null);
    }

    /**
     * Stores the new token; the one it replaces is kept as the old one, so the next login asks the
     * server to remove it.
     */
    @Override
    public void onNewToken(String token) {
        DEUserPreferences.setMessagingToken(this, token);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
