/*
 * Tests the menu's side pane, which stays invisible until the extras image is tapped. Each
 * shortcut is tapped through open(), which checks that the shortcut is visible and starts the
 * expected screen class. open() then hands back a cancelled result, so the menu is ready for the
 * next tap. The school switch, the settings screen with its logout, and the flags that hide or
 * restore rows for student logins and white labels are checked the same way. Their flags are set
 * in the store before openMenu.
 */
package com.zalrato.parents.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECarListView;
import com.zalrato.parents.views.DEDataMaintainView;
import com.zalrato.parents.views.DEDocumentListView;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEInitialView;
import com.zalrato.parents.views.DELoginEmailView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEPreferenceView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side pane: its shortcuts, the school switch and the settings with the logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuShortcutsTest extends MenuTestBase {

    @Test
    public void thePaneOpensAndEachShortcutOpensItsScreen() throws Exception {
        // These flags are set before openMenu so the first load already carries them; every
        // shortcut opened below must be visible.
        menuRecord().put("isAccessControlEnabled", true).put("isGoogleClassroomEnabled", true).put("reportCardIdButtonSetting", "MAIN_LEFT");
        account("ABC1234").put("financialMuralFeed", true);
        DEMainMenu menu = openMenu();
        // The pane's first child holds the shortcuts; tapping the extras image turns it from
        // INVISIBLE to VISIBLE.
        View shortcuts = ((SlidingPaneLayout) menu.findViewById(R.id.menu_panel)).getChildAt(0);
        assertEquals(View.INVISIBLE, shortcuts.getVisibility());
        tap(menu, R.id.imageExtras);
        assertEquals(View.VISIBLE, shortcuts.getVisibility());

        // Pairs a shortcut id with the single post type the timeline must be filtered by, for
        // example shortcut_surveys with 6; the loop steps by two.
        int[] timelines = {R.id.shortcut_texts, 1, R.id.shortcut_diary, 2, R.id.shortcut_financial, 3, R.id.shortcut_photo_album, 4,
                R.id.shortcut_surveys, 6, R.id.shortcut_meal, 7, R.id.shortcut_access, 9, R.id.shortcut_classroom, 10,
                R.id.shortcut_classdiary_events, 12, R.id.shortcut_pdf, 13, R.id.shortcut_test_results, 14, R.id.shortcut_test_contents, 15};
        for (int i = 0; i < timelines.length; i += 2) {
            Intent started = open(menu, timelines[i], DETimelineView.class);
            assertArrayEquals(new int[]{timelines[i + 1]}, started.getIntArrayExtra("filter.postTypes"));
        }
        // Pairs a shortcut id with the initialView extra passed to DEEmbedUI5; for example,
        // profile opens "dataMaintain".
        Object[] embedded = {R.id.shortcut_presenceJustification, "presenceJustification", R.id.shortcut_class, "studentTasks",
                R.id.profile, "dataMaintain", R.id.shortcut_reportcard, "reportCard"};
        for (int i = 0; i < embedded.length; i += 2) {
            assertEquals(embedded[i + 1], open(menu, (Integer) embedded[i], DEEmbedUI5.class).getStringExtra("initialView"));
        }
        open(menu, R.id.documents, DEDocumentListView.class);
        // The medicines shortcut enables the check-in, and the settings shortcut passes
        // student.data.maintain.
        assertTrue(open(menu, R.id.shortcut_medicines, DEHealthMenuView.class).getBooleanExtra("enable.checkin", false));
        open(menu, R.id.cars_shortcut, DECarListView.class);
        open(menu, R.id.shortcut_arriving, DEArrivingView.class);
        assertTrue(open(menu, R.id.settings, DEPreferenceView.class).getBooleanExtra("student.data.maintain", false));
    }

    /** Taps a visible shortcut, checks the screen it starts and comes back. */
    private static Intent open(Activity menu, int id, Class<?> screen) {
        assertTrue(shown(menu, id));
        Intent started = tap(menu, id);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Answering every tap with a cancelled result makes the menu reload in between, so each
        // shortcut is checked on a freshly loaded menu.
        back(menu, started, Activity.RESULT_CANCELED, null);
        return started;
    }

    @Test
    public void theSchoolButtonsListTheLoginsSchoolsAndSwitchToOne() throws Exception {
        // Giving a second register code the same e-mail and password as the sample account puts
        // both schools on the switch buttons: the second school on button 2, and no third button
        // shown.
        account("DEF5678").put("email", "ana@example.com").put("password", "Secret#123");
        DEMainMenu menu = openMenu();
        assertEquals("Escola Exemplo", text(menu, R.id.shortcut_change_login_text_1));
        assertEquals("Colégio Exemplo", text(menu, R.id.shortcut_change_login_text_2));
        assertTrue(shown(menu, R.id.shortcut_change_login_2));
        assertFalse(shown(menu, R.id.shortcut_change_login_3));

        // Tapping the second school finishes the menu and starts DEInitialView. Opening that
        // screen leads to a new main menu, with the second school's schema name stored.
        Intent started = tap(menu, R.id.shortcut_change_login_2);
        assertEquals(DEInitialView.class.getName(), started.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertTrue(App.next(App.open(started)) instanceof DEMainMenu);
        assertEquals("colegio_exemplo", DELogin.getSchemaName(App.application()));
    }

    @Test
    public void theSettingsShowWhatTheFlagsAllowAndItsLogoutOpensTheEmailLogin() throws Exception {
        DEMainMenu menu = openMenu();
        Intent settings = tap(menu, R.id.settings);
        Activity preferences = App.open(settings);
        // For the sample user both data rows are shown, and the student row opens the data screen.
        assertTrue(shown(preferences, R.id.preference_student_data));
        assertTrue(shown(preferences, R.id.preference_responsible_data));
        assertEquals(DEDataMaintainView.class.getName(), tap(preferences, R.id.preference_student_data).getComponent().getClassName());

        // Logout finishes the settings screen with RESULT_OK. Passing that result back to the menu
        // makes it finish, empty the register code and start the e-mail login.
        tap(preferences, R.id.preference_logout);
        assertTrue(preferences.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
        back(menu, settings, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
        App.settle();
        assertTrue(menu.isFinishing());
        assertEquals("", DEUserPreferences.getRegisterCode(menu));
        assertEquals(DELoginEmailView.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aStudentLoginTurnedParentGetsTheProfileAndCarsBackInTheWhiteLabels() throws Exception {
        // Both flavors run in one test; the base class sets the flavor back to default only after
        // the test ends.
        for (String flavor : new String[]{"florestaEncantada", "monteAlegre"}) {
            DEWhiteLabelFactory.FLAVOR_REDEDALTRO = flavor;
            // A student login hides the profile. A push whose record drops the student login
            // restores the profile and the cars separator.
            menuRecord().put("isStudentLogin", true);
            DEMainMenu menu = openMenu();
            assertFalse(shown(menu, R.id.profile));
            menuRecord().put("isStudentLogin", false);
            push();
            assertTrue(shown(menu, R.id.profile));
            assertTrue(shown(menu, R.id.cars_shortcut_seprator));
        }
    }

    @Test
    public void aStudentWithoutRightsSeesNoDataRows() throws Exception {
        // An empty authorizations object with a student login hides the profile, and both data
        // rows in settings.
        menuRecord().put("authorizations", new JSONObject()).put("isStudentLogin", true);
        DEMainMenu menu = openMenu();
        assertFalse(shown(menu, R.id.profile));
        Activity preferences = App.open(tap(menu, R.id.settings));
        assertFalse(shown(preferences, R.id.preference_student_data));
        assertFalse(shown(preferences, R.id.preference_responsible_data));
    }
}
