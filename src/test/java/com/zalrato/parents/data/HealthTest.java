package com.zalrato.parents.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrato.backend.Backend;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEProtocolMeasurement;
import com.zalrato.parents.views.DEHealthCheckin;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEHealthSymptomsFalse;
import com.zalrato.parents.views.DEHealthSymptomsTrue;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEMedicineListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The health menu, the daily check-in, the symptom screens and the medicines. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest extends DataTestBase {

    /** From the app's start to the main menu's health shortcut, and the screen it opens. */
    private Activity healthMenu() {
        // openMenu waits for the menu's calls, so the shortcut view exists before the click; next
        // then skips permission requests and builds whatever screen the shortcut started.
        openMenu().findViewById(R.id.shortcut_medicines).performClick();
        return next();
    }

    private Activity checkin() {
        // list waits until the health menu holds its two rows before clicking row 0, the check-in;
        // clicking earlier would act on an empty adapter.
        shadowOf(list(healthMenu(), R.id.healthMenuList, 2)).performItemClick(0);
        return next();
    }

    /** Answers every question of the check-in through its rows: "No", 36.5, the first option, a text. */
    private static void answerAll(Activity checkin) {
        ListView list = (ListView) checkin.findViewById(R.id.questionsList);
        ListAdapter adapter = list.getAdapter();
        // Only DEProtocolMeasurement items get answers; other items, such as the protocol link
        // row, are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DEProtocolMeasurement) {
                // getView with a null convertView builds a fresh row bound to item i, so each
                // question is answered even if its row is not on screen.
                View row = adapter.getView(i, null, list);
                switch (((DEProtocolMeasurement) adapter.getItem(i)).getQuestion().getType()) {
                    case "YESNO":
                        row.findViewById(R.id.noButton).performClick();
                        break;
                    case "TEMPERATURE":
                        ((EditText) row.findViewById(R.id.textTemperature)).setText("365");
                        break;
                    case "OPTIONS":
                        Spinner options = (Spinner) row.findViewById(R.id.options);
                        // The listener is called directly because setSelection(0) on a spinner
                        // already at position 0 would not fire it, and the answer would not be
                        // recorded.
                        options.getOnItemSelectedListener().onItemSelected(options, null, 0, 0);
                        break;
                    default:
                        ((EditText) row.findViewById(R.id.textAnswer)).setText("Slept early");
                }
            }
        }
    }

    @Test
    public void theHealthMenuOpensTheCheckinOrTheMedicinesWithTheirExtras() throws Exception {
        Activity healthMenu = healthMenu();
        assertTrue(healthMenu instanceof DEHealthMenuView);
        // Row 1 is the medicines entry; opened from the menu it carries enable.maintain as true.
        shadowOf(list(healthMenu, R.id.healthMenuList, 2)).performItemClick(1);
        Activity medicines = next();
        assertTrue(medicines instanceof DEMedicineListView);
        assertTrue(medicines.getIntent().getBooleanExtra("enable.maintain", false));

        // With isCheckinEnabled false in the stored menu record, the health menu skips itself: it
        // starts the medicines screen and finishes.
        menuRecord().put("isCheckinEnabled", false);
        Activity redirect = healthMenu();
        assertTrue(next() instanceof DEMedicineListView);
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void theCheckinRefusesEmptyAnswersThenSavesThemAndShowsEachStudentFreeOfSymptoms() throws Exception {
        Activity checkin = checkin();
        assertTrue(checkin instanceof DEHealthCheckin);
        // two students of four questions each, and the protocol's link
        ListView list = list(checkin, R.id.questionsList, 11);
        // Row 10, the last of the 11, is the protocol's link; clicking it starts an intent whose
        // data is the link's URL.
        list.getAdapter().getView(10, null, list).performClick();
        assertEquals("https://school.example/health", started().getDataString());
        // Accepting before any answer is given is refused with a toast, and the screen stays open.
        shadowOf(checkin).clickMenuItem(R.id.menu_accept);
        assertEquals(checkin.getString(R.string.error_empty_checkin_items), ShadowToast.getTextOfLatestToast());

        answerAll(checkin);
        shadowOf(checkin).clickMenuItem(R.id.menu_accept);
        // A save restarts the check-in first; the symptom screens for each student follow it.
        Activity reloaded = next();
        assertEquals(checkin.getString(R.string.health_checkin_saved), ShadowToast.getTextOfLatestToast());
        // 8 measurements are two students times four questions.
        assertEquals(8, stored("healthMeasurements").length());
        // Question 2 is the temperature, so the "365" typed by answerAll is stored as "36.5".
        assertEquals("36.5", Backend.find(stored("healthMeasurements"), "idQuestion", 2).getString("value"));

        Activity first = next();
        assertTrue(first instanceof DEHealthSymptomsFalse);
        assertEquals("Lucas Souza", text(first, R.id.name_student_symptoms));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_next_student).getVisibility());
        first.findViewById(R.id.healt_symptons_card).performClick();
        // the next entry goes to DEHealthSymptomsTrue, which hands a symptom-free one back
        assertTrue(next().isFinishing());
        Activity second = next();
        assertTrue(second instanceof DEHealthSymptomsFalse);
        assertEquals("Marina Souza", text(second, R.id.name_student_symptoms));
        second.findViewById(R.id.exit_button_symptoms).performClick();
        assertTrue(next() instanceof DEMainMenu);
    }

    @Test
    public void aStudentWithSymptomsOpensTheSymptomsScreenAndAllAbsentShowsTheDialog() throws Exception {
        // Seeds today's answers for references 101 and 102; idMeasurement is reference * 10 +
        // question, e.g. 101 and 3 give 1013, so the eight ids never collide.
        String today = LocalDate.now().toString();
        String[][] answers = {{"Yes", "38.2", "Badly", "Cough"}, {"No", "36.5", "Well", "Fine"}};
        for (int reference = 101; reference <= 102; reference++) {
            for (int question = 1; question <= 4; question++) {
                stored("healthMeasurements").put(new JSONObject().put("idMeasurement", reference * 10 + question)
                        .put("idReference", reference).put("idQuestion", question).put("date", today)
                        .put("value", answers[reference - 101][question - 1]));
            }
        }
        // Lucas's seeded answers include "Yes" and 38.2, so opening the check-in leads straight to
        // the with-symptoms screen.
        Activity checkin = checkin();
        Activity symptoms = next();
        assertTrue(symptoms instanceof DEHealthSymptomsTrue);
        assertEquals("Lucas Souza", text(symptoms, R.id.name_student_symptoms));
        // The edit button closes the symptoms screen and returns to the check-in underneath.
        symptoms.findViewById(R.id.edit_button_symptoms).performClick();
        App.waitFor(symptoms::isFinishing);
        // the answers are locked, so there is nothing to accept
        assertFalse(shadowOf(checkin).getOptionsMenu().findItem(R.id.menu_accept).isVisible());

        JSONArray students = stored("dataStudents");
        // Both students marked absent and no measurements stored is the case that brings up the
        // absence dialog instead of the questions.
        students.getJSONObject(0).put("isHealthAbsence", true);
        students.getJSONObject(1).put("isHealthAbsence", true);
        app.backend.store().put("healthMeasurements", new JSONArray());
        Activity absent = checkin();
        // The dialog opens after the screen's calls return, so the test polls until one is
        // showing.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(absent.getString(R.string.protocol_student_health_absent2), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog closes the check-in itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(absent::isFinishing);
    }

    @Test
    public void aForcedCheckinHasNoUpArrowAndBackSavesOnlyCompleteAnswers() throws Exception {
        // forceCheckin makes the main menu open the check-in on its own, with no shortcut click.
        menuRecord().put("forceCheckin", true);
        app.start();
        // the menu may restart itself in the account's theme before its popup opens the check-in
        Intent started;
        // Each started main menu is opened so that it can restart or show its popup; the loop ends
        // at the first intent for another screen, the check-in.
        while ((started = started()).getComponent().getClassName().equals(DEMainMenu.class.getName())) {
            App.open(started);
        }
        Activity checkin = App.open(started);
        assertTrue(checkin.getIntent().getBooleanExtra("force.checkin", false));
        // A zero masked value means DISPLAY_HOME_AS_UP is off, so there is no up arrow.
        assertEquals(0, checkin.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        list(checkin, R.id.questionsList, 11);

        // Back on a forced check-in with unanswered questions shows a toast and keeps the screen
        // open.
        checkin.onBackPressed();
        assertEquals(checkin.getString(R.string.confirm_mandatory_checkin), ShadowToast.getTextOfLatestToast());
        assertFalse(checkin.isFinishing());
        // the user scrolls on while the answers reload
        ((ListView) checkin.findViewById(R.id.questionsList)).scrollListBy(300);
        list(checkin, R.id.questionsList, 11);

        answerAll(checkin);
        checkin.onBackPressed();
        // saved, the check-in opens again, no longer forced
        Intent reload;
        // Skips started intents until one carries force.checkin as false; the default of true also
        // skips intents without the extra.
        do {
            reload = started();
        } while (reload.getBooleanExtra("force.checkin", true));
        assertEquals(DEHealthCheckin.class.getName(), reload.getComponent().getClassName());
        assertEquals(8, stored("healthMeasurements").length());
    }

    @Test
    public void anOptionsQuestionLeftUnansweredStaysUnansweredAndTheCheckinIsRefused() throws Exception {
        // all answered but Lucas's options question, whose row is on screen
        String today = LocalDate.now().toString();
        // Leaving out question 3 for reference 101 stores seven of the eight measurements.
        for (int reference = 101; reference <= 102; reference++) {
            for (int question = 1; question <= 4; question++) {
                if (reference == 102 || question != 3) {
                    stored("healthMeasurements").put(new JSONObject().put("idMeasurement", reference * 10 + question)
                            .put("idReference", reference).put("idQuestion", question).put("date", today)
                            .put("value", new String[] {"No", "36.5", "Well", "Fine"}[question - 1]));
                }
            }
        }
        Activity checkin = checkin();
        list(checkin, R.id.questionsList, 11);
        // Settling lets every stored answer reach its row before accept is tried.
        App.settle();
        shadowOf(checkin).clickMenuItem(R.id.menu_accept);
        assertEquals(checkin.getString(R.string.error_empty_checkin_items), ShadowToast.getTextOfLatestToast());
        // Still seven: the refused save wrote no measurement.
        assertEquals(7, stored("healthMeasurements").length());
    }

    private Activity medicines() {
        shadowOf(list(healthMenu(), R.id.healthMenuList, 2)).performItemClick(1);
        return next();
    }

    /** Fills the open medicine form and saves it; returns the form. */
    private static AlertDialog fillMedicine(String start, String end, String times) {
        // The form is the latest dialog, opened by the add button click just before this call.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.medicineName)).setText("Antitérmico");
        ((Spinner) form.findViewById(R.id.medicinePresentation)).setSelection(2);
        ((EditText) form.findViewById(R.id.medicineDose)).setText("5 ml");
        ((EditText) form.findViewById(R.id.medicineStartDate)).setText(start);
        ((EditText) form.findViewById(R.id.medicineEndDate)).setText(end);
        ((EditText) form.findViewById(R.id.medicineTimes)).setText(times);
        // The positive button starts validation; a refused form leads to an alert, read by alert.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return form;
    }

    /** The message of the alert shown after the form. */
    private static String alert(AlertDialog form) {
        // Polls until a dialog other than the form becomes the latest, which is the validation
        // alert.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMedicineIsAddedWithItsPrescriptionOnlyWithAValidPeriodAndTimes() throws Exception {
        Activity medicines = medicines();
        // Three rows: row 1 is the stored medicine, row 2 holds the add button that the test uses
        // for the student with id 12.
        ListView list = list(medicines, R.id.medicineList, 3);
        assertEquals("Antialérgico", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.medicineName)).getText().toString());
        View marina = list.getAdapter().getView(2, null, list);

        String today = LocalDate.now().toString();
        // Each case is start, end, times and the expected string name: a past start, an end before
        // the start, an empty end, and a time not written as hours and minutes.
        String[][] refused = {
                {"2020-01-10", "2020-01-20", "08:00", "msg_medicine_start_date_error"},
                {today, LocalDate.now().minusDays(1).toString(), "08:00", "msg_medicine_start_date_error2"},
                {today, "", "08:00", "msg_medicine_period_error"},
                {today, today, "8h", "msg_err_invalid_medicine_time"}};
        for (String[] medicine : refused) {
            marina.findViewById(R.id.buttonAddMedicine).performClick();
            AlertDialog form = fillMedicine(medicine[0], medicine[1], medicine[2]);
            // The string resource is looked up by name at run time, so each case can name its
            // message as text.
            int message = medicines.getResources().getIdentifier(medicine[3], "string", "com.zalrato.parents");
            assertEquals(medicines.getString(message), alert(form));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Only the seeded medicine remains, so no refused form was saved.
        assertEquals(1, stored("medicines").length());

        marina.findViewById(R.id.buttonAddMedicine).performClick();
        // The picker is answered with a 40 by 40 PNG; the upload is checked below through the
        // backend's files.
        pickPhoto(medicines, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.medicinePrescription));
        // Two times given as "08:00, 14:30" are stored as a JSON array of two strings.
        fillMedicine(today, LocalDate.now().plusDays(5).toString(), "08:00, 14:30");
        list(medicines, R.id.medicineList, 4);
        JSONObject added = stored("medicines").getJSONObject(1);
        assertEquals(12, added.getInt("idStudent"));
        assertEquals("[\"08:00\",\"14:30\"]", added.getJSONArray("times").toString());
        // The medicine's prescription value is the key under which the backend stored the uploaded
        // picture.
        assertTrue(app.backend.files().containsKey(added.getString("prescription")));
    }

    @Test
    public void aMedicineIsChangedAndRemovedAndTheGuidelinesOpen() throws Exception {
        menuRecord().put("medicineGuidelines", new JSONObject().put("isEnabled", true).put("title", "Guidelines")
                .put("mediaUrl", "http://127.0.0.1:" + app.backend.port() + "/files/orientacoes_medicamentos.pdf")
                .put("originalFileName", "orientacoes_medicamentos.pdf"));
        Activity medicines = medicines();
        ListView list = list(medicines, R.id.medicineList, 3);

        // Row 1 is the medicine with id 41, which the later checks read back.
        shadowOf(list).performItemClick(1);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.medicineDose)).setText("15 gotas");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is asynchronous, so the test polls the stored record until the new dose
        // appears.
        App.waitFor(() -> storedMedicine41("dose").equals("15 gotas"));

        shadowOf(list).performItemClick(1);
        // The neutral button of the medicine form removes the medicine.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The list drops to two rows and the store to zero medicines.
        list(medicines, R.id.medicineList, 2);
        assertEquals(0, stored("medicines").length());

        TextView guidelines = (TextView) medicines.findViewById(R.id.buttonGuidelines);
        assertEquals(View.VISIBLE, guidelines.getVisibility());
        assertEquals("Guidelines", guidelines.getText().toString());
        guidelines.performClick();
        Intent viewer = started();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The guidelines open as a PDF viewer intent, typed from the file served by the backend.
        assertEquals("application/pdf", viewer.getType());
    }

    /**
     * Checked exceptions from stored and getString are rethrown as AssertionError, which keeps
     * them out of the waitFor condition.
     */
    private String storedMedicine41(String key) {
        try {
            return Backend.find(stored("medicines"), "idMedicine", 41).getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
