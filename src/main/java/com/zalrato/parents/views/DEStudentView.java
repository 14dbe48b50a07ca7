/*
 * Switches one screen between a student list and a detail panel for the student held in `student`,
 * which is null while the list shows. onCreate starts DEStudentsDataLoader, and onServiceFinish
 * fills the adapter from it and may open a student directly. Edits are copied back into the
 * student model by doSave and sent by DEStudentPost. When that post finishes, doAfterSave decides
 * whether to show the list, close the screen or move on to the menu. A new picture comes from the
 * system content picker through onActivityResult, and newly added pickers stay on the model until
 * the save.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.models.DEPicker;
import com.zalrato.common.models.DEPicker.DEKinshipTypes;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEStudentSelectionListAdapter;
import com.zalrato.parents.controlers.DEStudentPost;
import com.zalrato.parents.controlers.DEStudentsDataLoader;
import com.zalrato.parents.models.DEAlergy;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEStudent;

/**
 * Lists the students; the chosen one shows its data, allergies and pickers, edited as the
 * "student.*.maintain" flags allow, and setStudentData saves it. With "TAG_STUDENT_CONFIRM_ID"
 * the menu opens once every student is confirmed; with "idStudent" only that student is shown.
 */
public class DEStudentView extends Activity implements DEServiceCaller.ServiceCallback, DEStudentSelectionListAdapter.StudentSelectionCallback {

	/**
	 * Request code for the picture picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_PICTURE = 1;

	private DEStudentsDataLoader studentsLoader;
	private DEStudentSelectionListAdapter adapter;
	/**
	 * The student whose detail panel is showing, or null while the list is visible; showList
	 * clears it, and onBackPressed and onActivityResult test it.
	 */
	private DEStudent student = null;
	/**
	 * Read from "TAG_STUDENT_CONFIRM_ID"; it is also the default for the four maintain flags
	 * below.
	 */
	private boolean confirmMode;
	private boolean dataMaintain;
	private boolean pictureMaintain;
	private boolean alergyMaintain;
	private boolean pickerMaintain;
	private int idStudent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_student);

			Intent intent = getIntent();
			confirmMode = intent.getBooleanExtra("TAG_STUDENT_CONFIRM_ID", false);
			// With confirm mode on and no "student.data.maintain" extra, dataMaintain is true;
			// with confirm mode off and no extra, it is false; an explicit extra wins either way.
			dataMaintain = intent.getBooleanExtra("student.data.maintain", confirmMode);
			pictureMaintain = intent.getBooleanExtra("student.picture.maintain", confirmMode);
			alergyMaintain = intent.getBooleanExtra("student.alergy.maintain", confirmMode);
			pickerMaintain = intent.getBooleanExtra("student.picker.maintain", confirmMode);
			// 0, the default when the extra is missing, means no particular student was asked for.
			idStudent = intent.getIntExtra("idStudent", 0);
			// The Up arrow is offered only outside confirm mode.
			if (!confirmMode) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			// The activity is passed as the selection callback, so tapping a row reaches
			// onStudentSelected.
			adapter = new DEStudentSelectionListAdapter(this, this);
			((ListView) findViewById(R.id.studentList)).setAdapter(adapter);

			findViewById(R.id.studentImage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When pictureMaintain is false the tap on the picture does nothing.
					if (pictureMaintain) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						startActivityForResult(pick, REQUEST_PICTURE);
					}
				}
			});
			findViewById(R.id.buttonAddPicker).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAddPicker();
				}
			});
			findViewById(R.id.buttonSaveStudent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSave();
				}
			});

			// Its results come back through onServiceStart and onServiceFinish, where the list is
			// filled.
			studentsLoader = new DEStudentsDataLoader(this);
			studentsLoader.doExecute();
		} catch (Exception error) {
			// A setup failure is reported and shown as a dialog; the activity is not closed.
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, even when it is not Home.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// From a student's data, Back returns to the list when there is one to choose from.
		if (student != null && idStudent == 0 && adapter.getCount() > 1) {
			showList();
		} else {
			// Otherwise the activity closes; this includes the case where the list itself is
			// showing.
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Every condition must hold; in particular, a picture chosen while no student is shown
			// is dropped.
			if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null && student != null) {
				// The decoded image replaces the student's image on the model and is then drawn
				// rounded in the detail view.
				student.setImage(new DEImage(DEFileManager.doDecodeImageUri(data.getData(), this, 800)));
				((ImageView) findViewById(R.id.studentImage)).setImageBitmap(student.getImage().getRoundedShapeBitmapImage());
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		// The superclass is called after handling, whatever the outcome.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStudentSelected(DEStudent student) {
		showStudent(student);
	}

	private void showList() {
		// A null student marks list mode for onBackPressed, onActivityResult and onServiceFinish.
		student = null;
		findViewById(R.id.studentDetail).setVisibility(View.GONE);
		findViewById(R.id.studentList).setVisibility(View.VISIBLE);
		// Redraws the rows so changes made while a student was shown appear in the list.
		adapter.notifyDataSetChanged();
	}

	private void showStudent(DEStudent student) {
		this.student = student;
		findViewById(R.id.studentList).setVisibility(View.GONE);
		findViewById(R.id.studentDetail).setVisibility(View.VISIBLE);

		student.putInImageView((ImageView) findViewById(R.id.studentImage));
		((DETextView) findViewById(R.id.studentName)).setText(student.getName());

		// Data fields are editable only when both the screen flag and the student's own permission
		// allow it; the allergy field depends on alergyMaintain alone.
		boolean editable = dataMaintain && student.isMaintainEnabled();
		setField(R.id.studentHealthPlanName, student.getHealthPlanName(), editable);
		setField(R.id.studentHealthPlanNumber, student.getHealthPlanNumber(), editable);
		setField(R.id.studentComments, student.getComment(), editable);

		// Allergies are edited one per line.
		StringBuilder alergies = new StringBuilder();
		// Allergies "Milk" and "Peanut" become "Milk\nPeanut": a separator goes before each name
		// except the first, so there is no trailing newline.
		for (DEAlergy alergy : student.getAlergyList()) {
			alergies.append(alergies.length() > 0 ? "\n" : "").append(alergy.getName());
		}
		setField(R.id.studentAlergies, alergies.toString(), alergyMaintain);

		// Spinner positions follow the order of student.getKinshipTypes(), which doAddPicker
		// relies on to map a position back to an id.
		ArrayAdapter<String> kinshipAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		kinshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (DEKinshipTypes kinship : student.getKinshipTypes()) {
			kinshipAdapter.add(kinship.getKinshipType());
		}
		((Spinner) findViewById(R.id.pickerKinship)).setAdapter(kinshipAdapter);
		// Hiding the form stops new pickers from being added; the list of added pickers is still
		// shown.
		findViewById(R.id.pickerForm).setVisibility(pickerMaintain ? View.VISIBLE : View.GONE);
		showPickers();
	}

	/**
	 * Sets a field's text and whether it can be edited.
	 */
	private void setField(int id, String value, boolean enabled) {
		DEEditText field = (DEEditText) findViewById(id);
		field.setText(value);
		field.setEnabled(enabled);
	}

	/**
	 * Rebuilds the picker rows from scratch each time, so calling it again never duplicates rows;
	 * it lists only the pickers from getNewPickerList.
	 */
	private void showPickers() {
		LinearLayout pickers = (LinearLayout) findViewById(R.id.studentPickers);
		pickers.removeAllViews();
		for (DEPicker picker : student.getNewPickerList()) {
			String kinshipName = "";
			// A linear scan that keeps the last match; if no kinship id matches, the row shows the
			// picker name alone, otherwise the name followed by, for example, " (Mother)".
			for (DEKinshipTypes kinship : student.getKinshipTypes()) {
				if (kinship.getIdKinshipType() == picker.getKinshipType()) {
					kinshipName = kinship.getKinshipType();
				}
			}
			TextView row = new TextView(this);
			row.setText(picker.getName() + (kinshipName.isEmpty() ? "" : " (" + kinshipName + ")"));
			row.setTextColor(getResources().getColor(R.color.data_text));
			pickers.addView(row);
		}
	}

	private void doAddPicker() {
		DEEditText name = (DEEditText) findViewById(R.id.pickerName);
		// Returns -1 when the spinner has no items, which the check below turns into a silent
		// return.
		int position = ((Spinner) findViewById(R.id.pickerKinship)).getSelectedItemPosition();
		// An empty or blank name marks the field with an error and adds nothing.
		if (name.getText().toString().trim().isEmpty()) {
			name.setError(getString(R.string.error_required_field));
			return;
		}
		if (position < 0) {
			return;
		}
		DEPicker picker = new DEPicker();
		picker.setIdPicker(0);
		picker.setName(name.getText().toString().trim());
		picker.setDocument(((DEEditText) findViewById(R.id.pickerDocument)).getText().toString().trim());
		picker.setObservation("");
		picker.setKinshipTypes(student.getKinshipTypes());
		// The same position indexes the kinship list the spinner was built from, so the stored
		// value is that entry's id.
		picker.setKinshipType(student.getKinshipTypes().get(position).getIdKinshipType());
		// The picker is held only on the model until doSave posts the student.
		student.addNewPicker(picker);
		name.setText("");
		((DEEditText) findViewById(R.id.pickerDocument)).setText("");
		showPickers();
	}

	/**
	 * Reads back every field, even disabled ones; those still hold the values showStudent put
	 * there, so they save unchanged.
	 */
	private void doSave() {
		student.setHealthPlanName(((DEEditText) findViewById(R.id.studentHealthPlanName)).getText().toString().trim());
		student.setHealthPlanNumber(((DEEditText) findViewById(R.id.studentHealthPlanNumber)).getText().toString().trim());
		student.setComment(((DEEditText) findViewById(R.id.studentComments)).getText().toString().trim());
		// The list is cleared first so that deleted lines disappear; "Milk\n\n Peanut " yields
		// Milk and Peanut, with blank lines skipped and each line trimmed.
		student.getAlergyList().clear();
		for (String line : ((DEEditText) findViewById(R.id.studentAlergies)).getText().toString().split("\n")) {
			if (!line.trim().isEmpty()) {
				student.addAlergy(new DEAlergy(line.trim()));
			}
		}
		// The outcome arrives in onServiceFinish, which calls doAfterSave only when the response
		// is OK.
		DEStudentPost studentPost = new DEStudentPost(this);
		studentPost.setStudent(student);
		studentPost.doExecute();
	}

	/**
	 * After a save: with every student confirmed the confirmation ends in the menu; a single
	 * student's screen closes; otherwise the list comes back.
	 */
	private void doAfterSave() {
		if (confirmMode) {
			// If any student is still unconfirmed, the user goes back to the list to handle the
			// next one.
			for (DEStudent each : studentsLoader.getStudentList().getList()) {
				if (!each.isConfirmed()) {
					showList();
					return;
				}
			}
			// Once all students are confirmed, a confirmation is posted with
			// setConfirmStudent(false), the main menu starts and this screen finishes, so Back
			// does not return here.
			DEConfirmation confirmation = new DEConfirmation(this);
			confirmation.setConfirmStudent(false);
			confirmation.doPost(this);
			startActivity(new Intent(this, DEMainMenu.class));
			finish();
		} else if (idStudent != 0 || adapter.getCount() == 1) {
			setResult(RESULT_OK);
			finish();
		} else {
			showList();
		}
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		// Image downloads run without the progress bar.
		if (!(caller instanceof DEServiceCallerURLImageGet)) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			if (caller instanceof DEServiceCallerURLImageGet) {
				// A downloaded image redraws the list rows and, when a student is shown, the
				// detail picture.
				adapter.notifyDataSetChanged();
				if (student != null) {
					((ImageView) findViewById(R.id.studentImage)).setImageBitmap(student.getImage().getRoundedShapeBitmapImage());
				}
				return;
			}
			// The progress bar is hidden before the result is checked, so a failure does not leave
			// it spinning.
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			// A failed load or save shows the mapped error in an alert and nothing else is
			// changed.
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller instanceof DEStudentsDataLoader) {
				adapter.setStudentList(studentsLoader.getStudentList());
				// The requested student opens directly; an id not found in the list falls through
				// to the single-student case, or else leaves the list showing.
				if (idStudent != 0 && studentsLoader.getStudentByID(idStudent) != null) {
					showStudent(studentsLoader.getStudentByID(idStudent));
				} else if (adapter.getCount() == 1) {
					showStudent(studentsLoader.getStudentList().getList().get(0));
				}
			} else if (caller instanceof DEStudentPost) {
				Toast.makeText(this, R.string.data_saved, Toast.LENGTH_SHORT).show();
				doAfterSave();
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		// Cancel only hides the progress bar; no message is shown.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
