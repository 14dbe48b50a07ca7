/*
 * Exercises the main menu's load from the backend's responsible.getMainMenuUpdates call: the
 * counts drawn on the tiles, the copy cached in preferences under MENU_UPDATES, and what happens
 * when the call fails, returns a new theme or answers ER401. The base class's openMenu logs the
 * sample user in and waits for the calls. push() delivers a message to the messaging service,
 * which reloads the open menu, so tests change the store between openMenu and push and then check
 * the menu again. Registering a handler that throws lets a test force the failure paths.
 */
package com.zalrato.parents.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEObservableIntent;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DEMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The menu load (responsible.getMainMenuUpdates), its cache, the theme restart, ER401 and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends MenuTestBase {

    @Test
    public void theMenuShowsTheBackendsCountsAndCachesThem() {
        DEMainMenu menu = openMenu();
        // the stand-in counts what is unread: a message, an event, twelve posts and a document
        assertEquals("1", text(menu, R.id.notificationTopLeft));
        assertEquals("1", text(menu, R.id.notificationTopRight));
        // Twelve unread posts are not drawn as a number; the center badge reads "+9".
        assertEquals("+9", text(menu, R.id.notificationCenter));
        assertEquals("1", text(menu, R.id.notificationBottomLeft));
        assertFalse(shown(menu, R.id.notificationBottomRight));
        assertTrue(shown(menu, R.id.notificationExtras));
        // The cached JSON must hold the notification count, which proves the response was written
        // to preferences; the failure test depends on that cache.
        assertTrue(DEUserPreferences.getString(App.application(), "MENU_UPDATES").contains("\"notificationCount\":1"));
        // the school image was fetched from the stand-in and its number kept
        assertEquals(Integer.valueOf(1), new DEDatabaseParents(App.application()).getImageNo());
    }

    @Test
    public void aPushReloadsTheMenu() throws Exception {
        DEMainMenu menu = openMenu();
        // Marking event 501 as read by the sample user in the store and then pushing makes the
        // reload drop the top-right badge, which counted that event.
        Backend.find(app.backend.store().optJSONArray("calendarEvents"), "idCalendarEvent", 501).getJSONArray("readBy").put("ABC1234");
        push();
        assertFalse(shown(menu, R.id.notificationTopRight));
    }

    @Test
    public void whenTheCallFailsTheCachedMenuIsDrawnInItsThemeWithItsStudentLoginAndRights() throws Exception {
        // The theme and the student login are set before the first load, so the cached copy holds
        // both.
        account("ABC1234").put("layoutTheme", "clean");
        menuRecord().put("isStudentLogin", true);
        openMenu();
        // Only after a successful load is the call made to throw ER500, so the second menu built
        // below has nothing but the cache to draw from.
        app.backend.register("responsible", "getMainMenuUpdates", call -> {
            throw new Backend.BackendError("ER500", "down");
        });
        // Discards the intents the first menu started, so a null from started() later means the
        // second menu requested no restart.
        drain();
        DEMainMenu menu = Robolectric.buildActivity(DEMainMenu.class).setup().get();
        App.settle();
        assertEquals("1", text(menu, R.id.notificationTopLeft));
        // the cache keeps the theme, so a failed call does not restart the menu in another one
        assertFalse(menu.isFinishing());
        assertNull(started());
        assertEquals("clean", DELogin.getLayoutTheme(menu));
        // the cache keeps the student login and the right to send audio too
        assertFalse(shown(menu, R.id.profile));
        // The messages tile passes both the student flag and the audio right, taken from the
        // cached record.
        Intent messages = tap(menu, R.id.menuTopLeft);
        assertTrue(messages.getBooleanExtra("isStudentLogin", false));
        assertTrue(messages.getBooleanExtra("enable.send.audio", false));
    }

    @Test
    public void aDestroyedMenuNoLongerObservesTheLocationUpdates() {
        openMenu();
        drain();
        // A second menu is built while the first still lives. Destroying only the second must
        // lower the observer count of the shared DEObservableIntent by exactly one, so it removes
        // itself and no other observer.
        ActivityController<DEMainMenu> second = Robolectric.buildActivity(DEMainMenu.class).setup();
        App.settle();
        int observers = DEObservableIntent.getInstance().countObservers();
        second.pause().stop().destroy();
        assertEquals(observers - 1, DEObservableIntent.getInstance().countObservers());
    }

    @Test
    public void aNewThemeFromTheBackendRestartsTheMenuInIt() throws Exception {
        DEMainMenu menu = openMenu();
        // Changing the stored theme and pushing makes the open menu finish and start a new
        // DEMainMenu, with the new theme saved for it.
        account("ABC1234").put("layoutTheme", "clean");
        push();
        assertTrue(menu.isFinishing());
        Intent restart = started();
        assertEquals(DEMainMenu.class.getName(), restart.getComponent().getClassName());
        assertEquals("clean", DELogin.getLayoutTheme(menu));
    }

    @Test
    public void anExpiredLoginClearsItAndOpensTheEmailLogin() {
        DEMainMenu menu = openMenu();
        // An ER401 from the menu call shows the authentication toast, empties the stored register
        // code and starts the e-mail login.
        app.backend.register("responsible", "getMainMenuUpdates", call -> {
            throw new Backend.BackendError("ER401", "Invalid session");
        });
        push();
        assertEquals(menu.getString(R.string.msg_err_authenticate_login), ShadowToast.getTextOfLatestToast());
        assertEquals("", DEUserPreferences.getRegisterCode(menu));
        assertEquals(DELoginEmailView.class.getName(), started().getComponent().getClassName());
    }
}
