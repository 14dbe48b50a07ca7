/*
 * Drives the parents app under Robolectric through the screens that collect people data, and
 * checks both what each screen shows and what the in-process backend stores afterwards. Most tests
 * set flags on the sample user or the menu record, start the app so those flags route it to the
 * contract, student, people list, responsible form or documents, act on views, then read the
 * backend store to confirm the saved JSON. Loads and saves finish off the UI thread, so the tests
 * wait with App.waitFor or App.settle before reading results. The last test exercises
 * DEResponsible directly, with a bare activity only to supply resources.
 */
package com.zalrato.parents.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEResponsible;
import com.zalrato.parents.views.DEDataMaintainView;
import com.zalrato.parents.views.DEDocumentListView;
import com.zalrato.parents.views.DEEnrollmentDisplayView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DEResponsibleView;
import com.zalrato.parents.views.DEStudentView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Student and responsible data, the enrollment contract, data update and documents. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends DataTestBase {

    /**
     * Reads the text of the row-th child of the studentPickers container, casting it to TextView;
     * row 0 is the first picker listed, as shown after adding one or after loading a student.
     */
    private static String picker(Activity screen, int row) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.studentPickers)).getChildAt(row)).getText().toString();
    }

    @Test
    public void aPendingContractIsSentByEmailAndAcceptedThenTheResponsibleConfirmsTheirData() throws Exception {
        // Both flags are set so the flow chains: the contract screen comes first and its accept
        // leads to the responsible confirmation instead of the menu.
        user().put("confirmContract", true).put("confirmResponsible", true);
        Activity contract = app.start();
        assertTrue(contract instanceof DEEnrollmentDisplayView);
        // The title is filled by an asynchronous load, so the check waits for non-empty text;
        // comparing at once could see an empty view.
        App.waitFor(() -> text(contract, R.id.enrollmentTitle).length() > 0);
        assertEquals("Contrato de matrícula 2027", text(contract, R.id.enrollmentTitle));

        // Both an empty string and text without an address must leave an error on the field, and
        // the later check that index 0 of dataContractEmails holds the valid address shows neither
        // refused value was sent.
        for (String refused : new String[] {"", "not an address"}) {
            type(contract, R.id.editEmail, refused);
            contract.findViewById(R.id.buttonSendEmail).performClick();
            assertNotNull(((EditText) contract.findViewById(R.id.editEmail)).getError());
        }
        type(contract, R.id.editEmail, "ana.souza@example.com");
        contract.findViewById(R.id.buttonSendEmail).performClick();
        // The send finishes in the background; waiting until the store holds a dataContractEmails
        // array keeps the read after the request lands.
        App.waitFor(() -> app.backend.store().optJSONArray("dataContractEmails") != null);
        assertEquals("ana.souza@example.com", stored("dataContractEmails").getJSONObject(0).getString("email"));

        contract.findViewById(R.id.buttonAccept).performClick();
        Activity responsibleView = next();
        assertTrue(responsibleView instanceof DEResponsibleView);
        // Accepting clears confirmContract on the user record while confirmResponsible stays set,
        // which is why the responsible form opens next.
        assertFalse(user().getBoolean("confirmContract"));
        assertEquals(5, stored("dataContractAcceptances").getJSONObject(0).getInt("idDocument"));

        App.waitFor(() -> text(responsibleView, R.id.responsibleName).length() > 0);
        assertEquals("Ana Souza", text(responsibleView, R.id.responsibleName));
        assertEquals("Mãe", ((Spinner) responsibleView.findViewById(R.id.responsibleKinship)).getSelectedItem());
        assertEquals("(11) 98765-4321", text(responsibleView, R.id.responsibleTelephones));
        // Each line of the telephones field becomes one entry, so two lines give the two-entry
        // array asserted below.
        type(responsibleView, R.id.responsibleTelephones, "(11) 98765-4321\n(11) 3333-4444");
        // The accept action lives in the options menu, so it is clicked through the activity
        // shadow rather than a view.
        shadowOf(responsibleView).clickMenuItem(R.id.menu_accept);
        assertTrue(next() instanceof DEMainMenu);
        assertEquals(2, stored("dataResponsibles", "idResponsible", 1).getJSONArray("telephones").length());
        // no photo was picked: the default avatar shown is not sent as one
        assertFalse(stored("dataResponsibles", "idResponsible", 1).has("photo"));
        assertFalse(user().getBoolean("confirmResponsible"));
    }

    @Test
    public void thePendingStudentConfirmationSavesAllergiesAndPickersAndEndsInTheMenu() throws Exception {
        // confirmStudents sends the start to the student screen, and only student 12 is marked
        // unconfirmed.
        user().put("confirmStudents", true);
        stored("dataStudents", "idStudent", 12).put("isConfirmed", false);
        Activity students = app.start();
        assertTrue(students instanceof DEStudentView);
        ListView list = list(students, R.id.studentList, 2);

        // The adapter builds row 1 directly and its name button selects the second student,
        // Marina, who is id 12 in the stored data.
        list.getAdapter().getView(1, null, list).findViewById(R.id.buttonName).performClick();
        assertEquals("Marina Souza", text(students, R.id.studentName));
        type(students, R.id.studentAlergies, "Lactose\nPenicilina");
        type(students, R.id.pickerName, "Rita Lima");
        ((Spinner) students.findViewById(R.id.pickerKinship)).setSelection(2);
        students.findViewById(R.id.buttonAddPicker).performClick();
        assertEquals("Rita Lima (Avó)", picker(students, 0));
        students.findViewById(R.id.buttonSaveStudent).performClick();

        assertTrue(next() instanceof DEMainMenu);
        JSONObject marina = stored("dataStudents", "idStudent", 12);
        // Each line of the allergies field becomes one array element, in typed order.
        assertEquals("[\"Lactose\",\"Penicilina\"]", marina.getJSONArray("alergies").toString());
        assertEquals(3, marina.getJSONArray("newPickers").getJSONObject(0).getInt("FK_idKinshipType"));
        assertTrue(marina.getBoolean("isConfirmed"));
        // No photo was chosen for Marina, so the saved record carries no photo key.
        assertFalse(marina.has("photo"));
        assertFalse(user().getBoolean("confirmStudents"));
    }

    /** Logs in to the main menu, whose data update popup is answered "OK". */
    private Activity fromUpdatePopup() {
        // The update popup appears on the menu after login; pressing its positive button opens the
        // update screen that next() returns.
        openMenu();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next();
    }

    @Test
    public void theDataUpdatePopupListsThePeopleAndAStudentIsSavedWithItsPhoto() throws Exception {
        // isContactDataUpdateRequired makes the menu show the popup, and dataUpdateType student
        // sends its OK to the people list; the next test leaves it out and lands on the
        // responsible form.
        menuRecord().put("isContactDataUpdateRequired", true).put("dataUpdateType", "student");
        Activity people = fromUpdatePopup();
        assertTrue(people instanceof DEDataMaintainView);
        // Row 0 is the responsible, labelled Mãe, and row 1 opens student 11.
        ListView list = list(people, R.id.dataMaintainList, 3);
        assertEquals("Mãe", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewKinship)).getText().toString());

        shadowOf(list).performItemClick(1);
        Activity student = next();
        // The tapped row passes the student id in the idStudent extra; the default 0 would mean no
        // id was sent.
        assertEquals(11, student.getIntent().getIntExtra("idStudent", 0));
        App.waitFor(() -> text(student, R.id.studentName).length() > 0);
        assertEquals("Lucas Souza", text(student, R.id.studentName));
        assertEquals("Carlos Souza (Avô)", picker(student, 0));
        type(student, R.id.studentHealthPlanNumber, "654321");
        pickPhoto(student, student.findViewById(R.id.studentImage));
        student.findViewById(R.id.buttonSaveStudent).performClick();

        // Saving finishes the activity, so waiting on isFinishing orders the store reads after the
        // save.
        App.waitFor(student::isFinishing);
        JSONObject lucas = stored("dataStudents", "idStudent", 11);
        assertEquals("654321", lucas.getString("healthPlanNumber"));
        // The stored photo value is a key in the backend file map, so finding it shows the image
        // upload went through with the record.
        assertTrue(app.backend.files().containsKey(lucas.getString("photo")));
        // the data asked for is saved: the next start asks no more
        ShadowAlertDialog.reset();
        openMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theResponsibleUpdateRefusesAMissingRequiredEmailAndSavesThePhoto() throws Exception {
        // isEmailRequired makes an empty emails field a validation error; with no dataUpdateType
        // the popup opens the responsible form.
        menuRecord().put("isContactDataUpdateRequired", true).put("isEmailRequired", true);
        Activity responsibleView = fromUpdatePopup();
        assertTrue(responsibleView instanceof DEResponsibleView);
        // The check waits for the loaded emails first, so the blank typed next is not overwritten
        // by a late load.
        App.waitFor(() -> text(responsibleView, R.id.responsibleEmails).length() > 0);
        type(responsibleView, R.id.responsibleEmails, "");
        shadowOf(responsibleView).clickMenuItem(R.id.menu_accept);
        assertNotNull(((EditText) responsibleView.findViewById(R.id.responsibleEmails)).getError());
        // Settling lets any queued save run; the activity still not finishing shows the refused
        // accept saved nothing.
        App.settle();
        assertFalse(responsibleView.isFinishing());

        type(responsibleView, R.id.responsibleEmails, "ana@example.com\nana.souza@example.com");
        pickPhoto(responsibleView, responsibleView.findViewById(R.id.responsibleImage));
        shadowOf(responsibleView).clickMenuItem(R.id.menu_accept);
        App.waitFor(responsibleView::isFinishing);
        JSONObject responsible = stored("dataResponsibles", "idResponsible", 1);
        assertEquals(2, responsible.getJSONArray("emails").length());
        assertTrue(app.backend.files().containsKey(responsible.getString("photo")));
        ShadowAlertDialog.reset();
        openMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theDocumentsAreListedAndOpeningOneRecordsTheViewAndShowsItsFile() throws Exception {
        openMenu().findViewById(R.id.documents).performClick();
        Activity documents = next();
        assertTrue(documents instanceof DEDocumentListView);
        ListView list = list(documents, R.id.documentList, 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Calendário escolar 2027", ((TextView) first.findViewById(R.id.documentTitle)).getText().toString());
        // The unread marker is visible before the document is opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.documentUnread).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent viewer = started();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // Opening document 31 adds id 1, the sample responsible, to its readBy list.
        assertEquals("[1]", stored("dataDocuments", "idSchoolDocument", 31).getJSONArray("readBy").toString());
    }

    @Test
    public void aFailedDocumentsLoadIsShownAndNotParsed() throws Exception {
        // Replacing the getDocuments handler with one that throws an ER500 BackendError makes the
        // documents load fail.
        app.backend.register("responsible", "getDocuments", call -> {
            throw new com.zalrato.backend.Backend.BackendError("ER500", "down");
        });
        openMenu().findViewById(R.id.documents).performClick();
        Activity documents = next();
        // The failure surfaces as an alert dialog; the list stays empty and nothing starting with
        // DEDocumentsLoader is logged under DEBug, the sign of a parse.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, ((ListView) documents.findViewById(R.id.documentList)).getAdapter().getCount());
        assertFalse(org.robolectric.shadows.ShadowLog.getLogsForTag("DEBug").stream()
                .anyMatch(log -> log.msg.startsWith("DEDocumentsLoader")));
    }

    @Test
    public void aResponsibleReloadKeepsOneCopyOfEachTelephoneAndAFatherGetsTheFatherAvatar() throws Exception {
        // Gender M and kinship Pai with no photo select the father avatar.
        JSONObject data = new JSONObject().put("name", "Paulo").put("gender", "M").put("isConfirmed", true)
                .put("kinshipName", "Pai").put("telephones", new JSONArray().put("1133334444")).put("emails", new JSONArray());
        DEResponsible responsible = new DEResponsible();
        responsible.load(data);
        // Loading the same JSON twice must not append the telephone again, so the list ends with
        // one entry.
        responsible.load(data);
        assertEquals(1, responsible.getTelephoneList().size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        responsible.putInImageView(new ImageView(activity));
        // sameAs compares pixels, so the default image must decode equal to the avatar_pai
        // drawable.
        assertTrue(responsible.getImage().getBitmapImage().sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_pai)));
    }
}
