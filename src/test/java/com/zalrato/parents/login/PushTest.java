/*
 * Checks push handling in DEMessagingService. A message goes to currentReceiver when one is set;
 * otherwise it becomes a notification whose intent carries a PushMessage to the splash. The tests
 * set currentReceiver by hand to choose between the two paths, and they read notification 7 back
 * to get that intent. A push naming another schema makes the app switch school before it opens the
 * screens. onNewToken keeps the replaced token as the old one.
 */
package com.zalrato.parents.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrato.common.models.PushMessage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEMainMenu;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Push messages, their launch of the app and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends LoginTestBase {

    /**
     * Builds a push whose data names the target schema and a command, with idChannel 7, title and
     * message fixed.
     */
    private static RemoteMessage push(String schemaName, String command) {
        Bundle data = new Bundle();
        data.putString("schemaName", schemaName);
        data.putString("command", command);
        data.putString("idChannel", "7");
        data.putString("title", "Agenda");
        data.putString("message", "A new event");
        return new RemoteMessage(data);
    }

    /** The push the notification launches the app with. */
    private static Intent notified() {
        NotificationManager manager = (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushGoesToTheShownScreenOrThroughTheSplashSwitchingSchoolFirst() throws Exception {
        // Giving the second account the same e-mail and password makes this login cover two
        // schools.
        account("DEF5678").put("email", "ana@example.com").put("password", "Secret#123");
        Activity menu = emailLogin("ana@example.com", "Secret#123");
        assertTrue(menu instanceof DEMainMenu);
        assertSame(menu, DEMessagingService.currentReceiver);
        // The token and the school list are saved after login without blocking, so both are
        // awaited. An exception from getSchools counts as not ready.
        App.waitFor(() -> DEUserPreferences.getMessagingToken(menu) != null);
        App.waitFor(() -> {
            try {
                return DEUserPreferences.getSchools(menu).size() == 2;
            } catch (Exception e) {
                return false;
            }
        });

        DEMessagingService service = Robolectric.setupService(DEMessagingService.class);
        List<RemoteMessage> received = new ArrayList<>();
        // A receiver that adds to a list takes the push, so no notification is made.
        DEMessagingService.currentReceiver = received::add;
        service.onMessageReceived(push("escola_exemplo", "2"));
        assertEquals(1, received.size());

        // with no screen shown, a notification opens the splash with the push
        DEMessagingService.currentReceiver = null;
        service.onMessageReceived(push("escola_exemplo", "0"));
        // Command "0" arrives in the PushMessage as the main menu's class name.
        PushMessage message = (PushMessage) notified().getSerializableExtra("pushMessage");
        assertEquals(DEMainMenu.class.getName(), message.getCommand());
        // Opening the notification starts the main menu twice. Both starts are consumed, and the
        // rest are drained so later waits see only new screens.
        App.open(notified());
        assertEquals(DEMainMenu.class.getName(), screen(started()));
        assertEquals(DEMainMenu.class.getName(), screen(started()));
        App.settle();
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }

        // A push for the other schema first switches the stored schema, then starts the main menu
        // and the calendar screen in either order. Command "2" leads to the calendar, with
        // idChannel passed as int 7.
        service.onMessageReceived(push("colegio_exemplo", "2"));
        App.open(notified());
        // after the switch, the menu and, above it, the push's screen
        App.waitFor(() -> "colegio_exemplo".equals(DELogin.getSchemaName(App.application())));
        Intent first = started(), second = started();
        Intent target = screen(first).equals(DEMainMenu.class.getName()) ? second : first;
        assertEquals(DEMainMenu.class.getName(), screen(target == first ? second : first));
        assertEquals(DECalendarViewNew.class.getName(), screen(target));
        assertEquals(7, target.getIntExtra("idChannel", 0));
        assertEquals("colegio_exemplo", DELogin.getSchemaName(App.application()));
    }

    @Test
    public void aNewTokenIsStoredAndTheReplacedOneKeptForRemoval() {
        DEMessagingService service = Robolectric.setupService(DEMessagingService.class);
        // Each new token replaces the stored one and moves the former into the old-token slot.
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        assertEquals("token-2", DEUserPreferences.getMessagingToken(App.application()));
        assertEquals("token-1", DEUserPreferences.getOldMessagingToken(App.application()));
    }
}
