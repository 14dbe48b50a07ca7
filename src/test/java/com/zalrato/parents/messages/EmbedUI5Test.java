/*
 * Tests for DEEmbedUI5, the Cordova screen that loads the bundled web UI and answers the page's
 * bridge calls. call hands an action to the WebView's cordovaNative interface, as cordova.exec in
 * the page would. It then returns the last script evaluated in the WebView, which is the
 * callbackFromNative reply carrying the callback id "cb-" plus the action and a success flag.
 * Tests open the screen from the menu or with an explicit initialView extra and check its loaded
 * URL, the replies, the pushes forwarded to a registered receiver, and how bridge actions finish
 * the screen or start others.
 */
package com.zalrato.parents.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DENotificationContactListView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The embedded web UI and the actions its page calls on the bridge. */
@RunWith(RobolectricTestRunner.class)
public class EmbedUI5Test extends MessagesTestBase {

    private WebView webView(Activity screen) {
        // The screen's only content is the WebView, taken as the first child of the content frame.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A call of the page, as cordova.exec hands it on; answers the script sent back to the page. */
    private String call(Activity screen, String action, String arguments) {
        // The exec arguments are the service name, the action, a callback id and the arguments as
        // a JSON array string.
        CordovaWebView cordova = (CordovaWebView) shadowOf(webView(screen)).getJavascriptInterface("cordovaNative");
        cordova.exec("DEEmbedUI5Bridge", action, "cb-" + action, arguments);
        // The bridge may answer asynchronously, so the call settles the app before the reply is
        // read.
        App.settle();
        return shadowOf(webView(screen)).getLastEvaluatedJavascript();
    }

    @Test
    public void theMenuOpensTheWebUIOnItsViewAndThePageReachesTheBridge() {
        openMenu();
        DEEmbedUI5 screen = (DEEmbedUI5) tap(R.id.shortcut_class);
        // The class shortcut loads the bundled index page with the studentTasks route in the hash.
        assertEquals("file:///android_asset/www/index.html#/studentTasks", shadowOf(webView(screen)).getLastLoadedUrl());

        String loginData = call(screen, "getLoginData", "[]");
        // A successful reply starts with the callback id and true. The payload follows as JSON, so
        // the gateway address appears with escaped slashes and points at the backend's local port.
        assertTrue(loginData, loginData.startsWith("cordova.callbackFromNative(\"cb-getLoginData\", true"));
        assertTrue(loginData, loginData.contains("\"gatewayAddress\":\"http:\\/\\/127.0.0.1:" + app.backend.port() + "\\/\""));
        assertTrue(loginData, loginData.contains("\"showInbox\":true"));
        assertTrue(loginData.contains("\"dataMaintain\""));

        // the page's notification receiver gets the pushes that arrive while it is shown
        assertTrue(call(screen, "registerNotificationReceiver", "[]").endsWith("true);"));
        Bundle push = new Bundle();
        push.putString("message", "Nova tarefa");
        DEMessagingService service = Robolectric.buildService(DEMessagingService.class).create().get();
        // Builds the messaging service and delivers a push whose data bundle carries only a
        // message text. The reply is expected to reach the page through the registered callback.
        service.onMessageReceived(new RemoteMessage(push));
        App.settle();
        String pushed = shadowOf(webView(screen)).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("cordova.callbackFromNative(\"cb-registerNotificationReceiver\", true") && pushed.contains("Nova tarefa"));

        // an unknown action answers false, with an error to the page
        assertTrue(call(screen, "noSuchAction", "[]").startsWith("cordova.callbackFromNative(\"cb-noSuchAction\", false"));

        // goBack finishes the screen.
        call(screen, "goBack", "[]");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theConsentFormIsAcceptedLogOutLeavesAndAChannelOpensByName() {
        openMenu();
        // The initialView extra chooses which page the screen opens on.
        Intent consent = new Intent(App.application(), DEEmbedUI5.class).putExtra("initialView", "consentForm");
        DEEmbedUI5 screen = (DEEmbedUI5) App.open(consent);
        // Accepting the consent form sets RESULT_OK and finishes the screen.
        call(screen, "goToAcceptConsentForm", "[]");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        screen = (DEEmbedUI5) App.open(new Intent(App.application(), DEEmbedUI5.class).putExtra("initialView", "dataMaintain"));
        call(screen, "goToLogOut", "[]");
        assertTrue(screen.isFinishing());

        screen = (DEEmbedUI5) App.open(new Intent(App.application(), DEEmbedUI5.class).putExtra("initialView", "studentTasks"));
        // Drains the activities started earlier, so the next one read is the one this bridge call
        // starts.
        while (nextStarted() != null) {
        }
        // The channel name is passed as the only element of the JSON arguments array.
        call(screen, "openNotificationChannelByName", "[\"Coordenação\"]");
        Intent started = nextStarted();
        assertEquals(DENotificationContactListView.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The started contact list is opened and expected to show the named channel, while the web
        // screen finishes.
        DENotificationContactListView contacts = (DENotificationContactListView) App.open(started);
        // The channel header appears only after the contact list has loaded, so the test waits for
        // the view to exist.
        App.waitFor(() -> contacts.findViewById(R.id.notificationChannelName) != null);
        assertEquals("Coordenação", text(contacts.getWindow().getDecorView(), R.id.notificationChannelName));
        assertFalse(contacts.isFinishing());
    }
}
