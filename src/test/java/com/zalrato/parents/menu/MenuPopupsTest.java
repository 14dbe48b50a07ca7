/*
 * Checks the dialogs the main menu may show after a load, driven by flags in the sample user's
 * menu record: consent forms, a required data update, a forced check-in, payment and survey
 * alerts, and the review prompt. Tests set several flags that would each raise a popup and assert
 * that only the first one in the menu's order appears. They press its positive button through ok()
 * and check the screen it starts. The latest-dialog shadows outlive a load, so tests reset them
 * before a push whenever a new dialog must be told from an old one.
 */
package com.zalrato.parents.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrato.backend.Backend;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DEDataMaintainView;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthCheckin;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DETimelineView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The start-up popups, at most one per menu load, in the code's order, and the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuPopupsTest extends MenuTestBase {

    /**
     * This is the dialog last shown anywhere in the test, which may come from an earlier load
     * unless ShadowAlertDialog was reset.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so the contains and equals checks never
        // throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Intent ok(AlertDialog dialog) {
        // Clears the intents started earlier, so the one returned is what the button itself
        // started; null means the button started nothing.
        drain();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        return started();
    }

    @Test
    public void aDependentStudentsConsentCountsSevenDaysThenBlocks() throws Exception {
        // The dependent-rejected state shows a message naming seven days, and accepting it records
        // today as the first view in the menu record.
        menuRecord().put("consentFormUserState", "STUDENT_DEPENDENT_REJECTED");
        DEMainMenu menu = openMenu();
        assertTrue(message(dialog()).contains("7 dias"));
        ok(dialog());
        // consentFormService.setConsentFormStateByUser(false) starts the count
        assertEquals(LocalDate.now().toString(), menuRecord().getString("consentFormFirstView"));

        // Moving the first view back by exactly seven days makes the next load show the blocking
        // message instead, and its button starts no screen.
        menuRecord().put("consentFormFirstView", LocalDate.now().minusDays(7).toString());
        ShadowAlertDialog.reset();
        push();
        assertEquals(menu.getString(R.string.login_student_message_consent_block), message(dialog()));
        assertNull(ok(dialog()));
    }

    @Test
    public void aRejectedConsentOpensTheEmbeddedFormBeforeAnyOtherPopup() throws Exception {
        // Three popups are requested at once. Only the consent one appears, and started() is null
        // before its button is pressed. The payment message key in preferences stays empty,
        // showing that the payment alert never ran.
        menuRecord().put("consentFormUserState", "RESPONSIBLE_REJECTED").put("forceCheckin", true).put("isPaymentAlert", true);
        openMenu();
        assertNull(started());
        Intent form = ok(dialog());
        assertEquals(DEEmbedUI5.class.getName(), form.getComponent().getClassName());
        assertEquals("consentForm", form.getStringExtra("initialView"));
        assertEquals("", DEUserPreferences.getString(App.application(), "lastPaymentMessage"));
    }

    @Test
    public void aRequiredDataUpdateOpensTheStudentsOrTheResponsiblesData() throws Exception {
        // A student-data request shows its description as the message, and its button opens the
        // data screen with the update-required flag.
        menuRecord().put("isContactDataUpdateRequired", true).put("dataUpdateType", "student")
                .put("requestTitle", "Update your data").put("requestDescription", "Please check it");
        openMenu();
        assertEquals("Please check it", message(dialog()));
        Intent data = ok(dialog());
        assertEquals(DEDataMaintainView.class.getName(), data.getComponent().getClassName());
        assertTrue(data.getBooleanExtra("student.isUpdateRequired", false));

        // the cached menu keeps the request: a new menu whose call fails shows it from the cache
        menuRecord().put("dataUpdateType", "responsible").put("isPhoneRequired", true);
        // The push makes the record, now asking for responsible data and a phone, the cached one.
        // With the call then failing, a freshly built menu shows the same request from that cache
        // and opens the responsible screen with the phone required.
        push();
        app.backend.register("responsible", "getMainMenuUpdates", call -> {
            throw new Backend.BackendError("ER500", "down");
        });
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(DEMainMenu.class).setup();
        App.settle();
        assertEquals("Please check it", message(dialog()));
        Intent responsible = ok(dialog());
        assertEquals(DEResponsibleView.class.getName(), responsible.getComponent().getClassName());
        assertTrue(responsible.getBooleanExtra("responsible.require.phone", false));
    }

    @Test
    public void aForcedCheckinOpensTheCheckin() throws Exception {
        // The forced check-in outranks the payment alert and starts the check-in screen at once,
        // with no dialog button to press.
        menuRecord().put("forceCheckin", true).put("isPaymentAlert", true);
        openMenu();
        Intent checkin = started();
        assertEquals(DEHealthCheckin.class.getName(), checkin.getComponent().getClassName());
        assertTrue(checkin.getBooleanExtra("force.checkin", false));
    }

    @Test
    public void thePaymentAndSurveyAlertsShowOnceADay() throws Exception {
        menuRecord().put("isPaymentAlert", true).put("paymentURL", "https://pay.example/invoice/1");
        DEMainMenu menu = openMenu();
        assertEquals(menu.getString(R.string.payment_alert_text), message(dialog()));
        // The payment button opens the payment URL with ACTION_VIEW. After a reset, a reload on
        // the same day shows no dialog.
        assertEquals(Intent.ACTION_VIEW, ok(dialog()).getAction());
        ShadowAlertDialog.reset();
        push();
        assertNull(dialog());

        // With payment off and one pending survey, the survey alert appears once and opens the
        // timeline filtered to post type 6. A second push on the same day shows nothing.
        menuRecord().put("isPaymentAlert", false).put("pendingSurveys", new JSONArray().put(new JSONObject().put("idPost", 1)));
        push();
        Intent surveys = ok(dialog());
        assertArrayEquals(new int[]{6}, surveys.getIntArrayExtra("filter.postTypes"));
        assertEquals(DETimelineView.class.getName(), surveys.getComponent().getClassName());
        ShadowAlertDialog.reset();
        push();
        assertNull(dialog());
    }

    @Test
    public void theReviewPromptOpensTheStoreAndComesBackAfterADismissal() {
        DEMainMenu menu = openMenu();
        // Nothing is shown on open; returning from a tile with a cancelled result is what raises
        // the review dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Intent started = tap(menu, R.id.menuTopRight);
        back(menu, started, Activity.RESULT_CANCELED, null);
        App.settle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        // dismissed without a choice it is asked again two checks later
        review.dismiss();
        App.settle();
        // After a dismissal without a choice the stored count is 48. The next return shows no
        // dialog, and the return after it shows the dialog again.
        assertEquals(48, DEUserPreferences.getInt(menu, "reviewPopUpCount"));
        ShadowDialog.reset();
        back(menu, started, Activity.RESULT_CANCELED, null);
        App.settle();
        assertNull(ShadowDialog.getLatestDialog());
        back(menu, started, Activity.RESULT_CANCELED, null);
        App.settle();

        drain();
        // Tapping yes on that second prompt stores "never" as the review option, so the prompt is
        // settled for good.
        ShadowDialog.getLatestDialog().findViewById(R.id.reviewYes).performClick();
        App.settle();
        assertEquals("never", DEUserPreferences.getString(menu, "reviewPopUpOption"));
        // the review request of the stand-in fails, so the store page opens
        assertEquals("market://details?id=com.zalrato.parents", started().getDataString());
    }
}
