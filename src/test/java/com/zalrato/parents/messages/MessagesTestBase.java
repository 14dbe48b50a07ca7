package com.zalrato.parents.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.views.DEMainMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** Starts the backend stand-in and brings the sample user to the main menu, as the app does. */
abstract class MessagesTestBase {

    App app;
    DEMainMenu menu;

    @Before
    public void startBackend() throws Exception {
        app = new App();
        // FileProvider keeps the first test's folders in a static cache; each test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    JSONArray list(String name) {
        return app.backend.store().optJSONArray(name);
    }

    JSONObject account() {
        return Backend.find(list("users"), "registerCode", "ABC1234");
    }

    /** Logs in with the stored register code and waits for the menu's calls. */
    DEMainMenu openMenu() {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        menu = (DEMainMenu) app.start();
        App.settle();
        // a theme other than the stored one restarts the menu in it
        while (menu.isFinishing()) {
            menu = (DEMainMenu) App.next(menu);
            App.settle();
        }
        return menu;
    }

    /** Taps a view of the menu and opens the screen it started. */
    Activity tap(int id) {
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
        menu.findViewById(id).performClick();
        return App.next(menu);
    }

    static ListView listView(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The row of a list at a position, as the list's adapter draws it. */
    static android.view.View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(App.application()).getNextStartedActivity();
    }
}
