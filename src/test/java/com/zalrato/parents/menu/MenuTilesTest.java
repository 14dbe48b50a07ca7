/*
 * Runs the main menu under each white-label flavor set in DEWhiteLabelFactory.FLAVOR_REDEDALTRO.
 * Each test checks that the five tiles start the expected screen classes, in TILES order, plus a
 * few flavor-specific titles, extras and images. tiles() sets the flavor before openMenu, taps
 * every tile, sends back a cancelled result each time and returns the started intents so a test
 * can inspect their extras. The base class sets the flavor back to default after each test.
 */
package com.zalrato.parents.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zalrato.parents.R;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEDocumentListView;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The five tiles of each white label, chosen by the flavor setting, open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTilesTest extends MenuTestBase {

    /**
     * This order is the index shared by screens and by the returned intents; for example,
     * started[3] is the bottom-left tile.
     */
    private static final int[] TILES = {R.id.menuTopLeft, R.id.menuTopRight, R.id.menuCenter, R.id.menuBottomLeft, R.id.menuBottomRight};

    /**
     * Holds the menu from the last tiles() call, so centerImage() and the text checks read that
     * same menu.
     */
    private DEMainMenu menu;

    /** Opens the menu of the flavor, taps each tile and comes back; answers the screens started. */
    private Intent[] tiles(String flavor, Class<?>... screens) {
        DEWhiteLabelFactory.FLAVOR_REDEDALTRO = flavor;
        menu = openMenu();
        Intent[] started = new Intent[TILES.length];
        for (int i = 0; i < TILES.length; i++) {
            started[i] = tap(menu, TILES[i]);
            // screens needs at least five classes, one per entry of TILES, in the same order.
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
            back(menu, started[i], Activity.RESULT_CANCELED, null);
        }
        return started;
    }

    private int centerImage() {
        // Reads the resource id the center drawable was created from, through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) menu.findViewById(R.id.imageCenter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void defaultLabel() {
        Intent[] started = tiles("default", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DEDocumentListView.class, DEHealthMenuView.class);
        // In the default label the messages tile allows sending, and the bottom-left tile is
        // titled documents with the one-unread subtitle.
        assertEquals(true, started[0].getBooleanExtra("enable.send", false));
        assertEquals(menu.getString(R.string.menu_documents), text(menu, R.id.titleBottomLeft));
        assertEquals(menu.getString(R.string.menu_documents_unread, 1), text(menu, R.id.subTitleBottomLeft));
    }

    @Test
    public void florestaEncantada() {
        Intent[] started = tiles("florestaEncantada", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DETimelineView.class, DEHealthMenuView.class);
        // In this flavor the bottom-left tile opens the timeline filtered to post type 7 and is
        // titled meal.
        assertArrayEquals(new int[]{7}, started[3].getIntArrayExtra("filter.postTypes"));
        assertEquals(menu.getString(R.string.meal), text(menu, R.id.titleBottomLeft));
    }

    @Test
    public void fundamental() {
        tiles("fundamental", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DEDocumentListView.class, DEHealthMenuView.class);
        int width = menu.findViewById(R.id.imageTopLeft).getLayoutParams().width;
        // The center image must be about 0.45 / 0.2 = 2.25 times as wide as the top-left one,
        // within 0.05, so a ratio between 2.2 and 2.3 passes.
        assertEquals(0.45 / 0.2, menu.findViewById(R.id.imageCenter).getLayoutParams().width / (double) width, 0.05);
    }

    @Test
    public void losango() {
        tiles("losango", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DEDocumentListView.class, DEHealthMenuView.class);
        // In this flavor the center tile draws the losango diary image.
        assertEquals(R.drawable.ic_main_diary_losango_default, centerImage());
    }

    @Test
    public void miguelCervantes() {
        Intent[] started = tiles("miguelCervantes", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DEEmbedUI5.class, DETimelineView.class);
        // Here the bottom-left tile opens the presence-justification form, and the bottom-right
        // tile opens the timeline filtered to type 3.
        assertEquals("presenceJustification", started[3].getStringExtra("initialView"));
        assertArrayEquals(new int[]{3}, started[4].getIntArrayExtra("filter.postTypes"));
        // the sample school has a "Fundamental" subsidiary
        assertEquals(R.drawable.ic_main_diary_fundamental, centerImage());
    }

    @Test
    public void monteAlegre() {
        Intent[] started = tiles("monteAlegre", DENotificationContactListView.class, DECalendarViewNew.class, DETimelineView.class, DEDocumentListView.class, DETimelineView.class);
        // Here the bottom-right tile opens the type 3 timeline and is titled with the financial
        // string, and the medicines shortcut is hidden.
        assertArrayEquals(new int[]{3}, started[4].getIntArrayExtra("filter.postTypes"));
        assertEquals(menu.getString(R.string.menu_finacial), text(menu, R.id.titleBottomRight));
        assertEquals(false, shown(menu, R.id.shortcut_medicines));
    }
}
