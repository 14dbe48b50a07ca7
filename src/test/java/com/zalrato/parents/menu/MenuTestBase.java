package com.zalrato.parents.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the backend stand-in and brings the sample user to the main menu, as the app does. */
abstract class MenuTestBase {

    App app;

    @Before
    public void startBackend() throws Exception {
        app = new App();
    }

    @After
    public void stopBackend() {
        DEWhiteLabelFactory.FLAVOR_REDEDALTRO = "default";
        app.stop();
    }

    /** The sample user's menu record in the store. */
    JSONObject menuRecord() {
        return Backend.find(app.backend.store().optJSONArray("mainMenu"), "registerCode", "ABC1234");
    }

    JSONObject account(String registerCode) {
        return Backend.find(app.backend.store().optJSONArray("users"), "registerCode", registerCode);
    }

    /** Logs in with the stored register code, as on a second start, and waits for the menu's calls. */
    DEMainMenu openMenu() {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        DEMainMenu menu = (DEMainMenu) app.start();
        App.settle();
        // a theme other than the stored one restarts the menu in it
        while (menu.isFinishing()) {
            Intent restart = started();
            while (!DEMainMenu.class.getName().equals(restart.getComponent().getClassName())) {
                restart = started();
            }
            drain();
            menu = (DEMainMenu) App.open(restart);
            App.settle();
        }
        return menu;
    }

    /** Taps a view of the menu and answers the screen it started. */
    static Intent tap(Activity activity, int id) {
        drain();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started();
        if (intent == null) {
            // the tap made a service call first
            App.settle();
            intent = started();
        }
        return intent;
    }

    /** The next screen the app started, past the system's permission requests; null if none. */
    static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(App.application()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Comes back from a screen the menu started for a result (the menu reloads). */
    static void back(Activity menu, Intent started, int resultCode, Intent result) {
        shadowOf(menu).receiveResult(started, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push arrives while the menu is shown. */
    static void push() {
        Robolectric.buildService(DEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new android.os.Bundle()));
        App.settle();
    }

    static void drain() {
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
