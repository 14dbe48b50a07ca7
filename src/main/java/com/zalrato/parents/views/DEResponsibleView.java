/*
 * Loads the kinship list, then the responsible, fills the form and posts the edits, all through
 * chained service calls. onCreate starts DEKinshipLoader. Its successful finish starts
 * DEResponsibleDataLoader, whose finish calls showResponsible; that sets loaded and reveals the
 * accept item. Accept runs doSave, which checks the required fields, copies the form into the
 * loaded responsible and runs DEResponsiblePost. Any failed call shows the mapped error and stops
 * the chain. Image downloads come back separately, without the progress bar.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.models.DEPicker.DEKinshipTypes;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEKinshipLoader;
import com.zalrato.parents.controlers.DEResponsibleDataLoader;
import com.zalrato.parents.controlers.DEResponsiblePost;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEEmail;
import com.zalrato.parents.models.DEResponsible;
import com.zalrato.parents.models.DETelephone;

import java.util.ArrayList;

/**
 * Shows the responsible's data (name, kinship, telephones, emails and photo) and saves what the
 * flags allow to edit. With "TAG_RESPONSIBLE_CONFIRM_ID" the save also confirms the data and goes
 * on to the student confirmation or the menu; otherwise it returns RESULT_OK.
 */
public class DEResponsibleView extends Activity implements DEServiceCaller.ServiceCallback {

	/**
	 * Request code matched in onActivityResult to recognise the gallery picker's answer.
	 */
	private static final int REQUEST_PICTURE = 1;

	private DEResponsibleDataLoader responsibleLoader;
	private DEKinshipLoader kinshipLoader;
	/**
	 * Read from the extra; it picks the step after a save and is the default for both maintain
	 * flags.
	 */
	private boolean confirmMode;
	private boolean dataMaintain;
	private boolean pictureMaintain;
	private boolean requireEmail;
	private boolean requirePhone;
	/**
	 * False until showResponsible runs; it keeps the accept item hidden, so doSave cannot run
	 * before the loader holds a responsible.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_responsible);

			Intent intent = getIntent();
			confirmMode = intent.getBooleanExtra("TAG_RESPONSIBLE_CONFIRM_ID", false);
			// Confirming from the login flow allows editing as the data maintenance flags would.
			dataMaintain = intent.getBooleanExtra("responsible.data.maintain", confirmMode);
			pictureMaintain = intent.getBooleanExtra("responsible.picture.maintain", confirmMode);
			// Both require flags default to false, so empty telephone and email lists can be saved
			// unless the caller asks otherwise.
			requireEmail = intent.getBooleanExtra("responsible.require.email", false);
			requirePhone = intent.getBooleanExtra("responsible.require.phone", false);
			// A confirmation or a required update has no up arrow.
			if (!confirmMode && !intent.getBooleanExtra("isUpdateRequired", false)) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			findViewById(R.id.responsibleImage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without picture permission a tap on the image does nothing.
					if (pictureMaintain) {
						Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
						pick.setType("image/*");
						startActivityForResult(pick, REQUEST_PICTURE);
					}
				}
			});

			responsibleLoader = new DEResponsibleDataLoader(this);
			kinshipLoader = new DEKinshipLoader(this);
			// Only the kinship load starts here; the responsible loader waits for it, so the
			// spinner list exists when the form is filled.
			kinshipLoader.doExecute();
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_health_checkin, menu);
		// Rerun through invalidateOptionsMenu in showResponsible, which is when accept turns
		// visible.
		menu.findItem(R.id.menu_accept).setVisible(loaded);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up only finishes, with no result set, so the caller receives RESULT_CANCELED.
				finish();
				break;
			case R.id.menu_accept:
				doSave();
				break;
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		// Returns true for every item, matched or not.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled picker or a missing URI leaves the current image as it is.
			if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
				DEResponsible responsible = responsibleLoader.getResponsible();
				// The photo replaces the image on the loaded responsible, the same object doSave
				// later hands to DEResponsiblePost; nothing is sent here.
				responsible.setImage(new DEImage(DEFileManager.doDecodeImageUri(data.getData(), this, 800)));
				((ImageView) findViewById(R.id.responsibleImage)).setImageBitmap(responsible.getImage().getRoundedShapeBitmapImage());
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		// Called after the handling, and also after a caught error, because the catch does not
		// return.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showResponsible() {
		DEResponsible responsible = responsibleLoader.getResponsible();

		DEEditText name = (DEEditText) findViewById(R.id.responsibleName);
		name.setText(responsible.getName());
		// The name is editable only when the flag and the responsible's own maintain setting both
		// allow it; telephones and emails check only the flag.
		name.setEnabled(dataMaintain && responsible.isMaintainEnabled());

		ArrayList<String> kinshipNames = new ArrayList<String>();
		for (DEKinshipTypes kinship : kinshipLoader.getKinshipList().getList()) {
			kinshipNames.add(kinship.getKinshipType());
		}
		// A kinship the list does not have is still shown as it is.
		if (!kinshipNames.contains(responsible.getKinshipName())) {
			kinshipNames.add(0, responsible.getKinshipName());
		}
		ArrayAdapter<String> kinshipAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kinshipNames);
		kinshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner kinship = (Spinner) findViewById(R.id.responsibleKinship);
		kinship.setAdapter(kinshipAdapter);
		// A kinship missing from the list was put first; for example, list [A, B] with kinship C
		// becomes [C, A, B] and index 0 is selected.
		kinship.setSelection(kinshipNames.indexOf(responsible.getKinshipName()));
		kinship.setEnabled(dataMaintain && responsible.isMaintainEnabled());

		// Telephones and emails are edited one per line.
		StringBuilder telephones = new StringBuilder();
		for (DETelephone telephone : responsible.getTelephoneList()) {
			// The separator goes only before the second and later entries, so two numbers give
			// "n1\nn2" with no trailing newline.
			telephones.append(telephones.length() > 0 ? "\n" : "").append(telephone.getTelephoneNumber());
		}
		DEEditText editTelephones = (DEEditText) findViewById(R.id.responsibleTelephones);
		editTelephones.setText(telephones.toString());
		editTelephones.setEnabled(dataMaintain);

		StringBuilder emails = new StringBuilder();
		for (DEEmail email : responsible.getEmailList()) {
			emails.append(emails.length() > 0 ? "\n" : "").append(email.getEmailAddress());
		}
		DEEditText editEmails = (DEEditText) findViewById(R.id.responsibleEmails);
		editEmails.setText(emails.toString());
		editEmails.setEnabled(dataMaintain);

		responsible.putInImageView((ImageView) findViewById(R.id.responsibleImage));

		loaded = true;
		// Rebuilds the options menu so accept appears now that loaded is true.
		invalidateOptionsMenu();
	}

	/**
	 * Splits on newlines, trims each line and drops blank ones; for example, " a \n\n b " gives
	 * [a, b] and an empty field gives an empty list.
	 */
	private static ArrayList<String> getLines(DEEditText edit) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String line : edit.getText().toString().split("\n")) {
			if (!line.trim().isEmpty()) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private void doSave() {
		DEResponsible responsible = responsibleLoader.getResponsible();
		DEEditText editTelephones = (DEEditText) findViewById(R.id.responsibleTelephones);
		DEEditText editEmails = (DEEditText) findViewById(R.id.responsibleEmails);
		ArrayList<String> telephones = getLines(editTelephones);
		ArrayList<String> emails = getLines(editEmails);

		// Checks stop at the first failure, telephone before email, with the error on that field
		// and no post.
		if (requirePhone && telephones.isEmpty()) {
			editTelephones.setError(getString(R.string.error_required_field));
			return;
		}
		if (requireEmail && emails.isEmpty()) {
			editEmails.setError(getString(R.string.error_required_field));
			return;
		}

		// Copied even when disabled; a disabled field still holds the loaded value.
		responsible.setName(((DEEditText) findViewById(R.id.responsibleName)).getText().toString().trim());
		Object kinship = ((Spinner) findViewById(R.id.responsibleKinship)).getSelectedItem();
		// Null only when the spinner has no items; the loaded kinship is then kept.
		if (kinship != null) {
			responsible.setKinshipName(kinship.toString());
		}
		// Both lists are replaced with what the fields hold, so a deleted line removes that entry.
		responsible.getTelephoneList().clear();
		for (String telephone : telephones) {
			responsible.addTelephone(new DETelephone(telephone));
		}
		responsible.getEmailList().clear();
		for (String email : emails) {
			responsible.addEmail(new DEEmail(email));
		}

		// The responsible was changed in place before posting, so after a failure a retry sends
		// the same edits.
		DEResponsiblePost responsiblePost = new DEResponsiblePost(this);
		responsiblePost.setResponsible(responsible);
		responsiblePost.doExecute();
	}

	/**
	 * After a confirmation: the student confirmation if it is pending, else the main menu.
	 */
	private void doCallNextScreen() {
		DEConfirmation confirmation = new DEConfirmation(this);
		// The responsible step is marked done before the confirmation is posted and then read for
		// the student step.
		confirmation.setConfirmResponsible(false);
		confirmation.doPost(this);
		Intent intent = new Intent();
		if (confirmation.isConfirmStudent()) {
			intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
			intent.setClass(this, DEStudentView.class);
		} else {
			intent.setClass(this, DEMainMenu.class);
		}
		startActivity(intent);
		// Finished so that back does not return to the confirmation.
		finish();
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		// Image downloads run without the progress bar, so they do not block the form.
		if (!(caller instanceof DEServiceCallerURLImageGet)) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			if (caller instanceof DEServiceCallerURLImageGet) {
				// The download went into the responsible's own image, which is shown again; a photo
				// picked in the meantime has replaced that image and stays.
				if (caller.getServiceResponse().isResponseOk()) {
					DEResponsible responsible = (DEResponsible) caller.getTag();
					((ImageView) findViewById(R.id.responsibleImage)).setImageBitmap(responsible.getImage().getRoundedShapeBitmapImage());
				}
				// Returning here leaves the progress bar and the load chain untouched.
				return;
			}
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if (!caller.getServiceResponse().isResponseOk()) {
				// With no listener the alert only closes; a failed kinship load stops the chain,
				// so the form stays empty and accept stays hidden.
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller instanceof DEKinshipLoader) {
				responsibleLoader.doExecute();
			} else if (caller instanceof DEResponsibleDataLoader) {
				showResponsible();
			} else if (caller instanceof DEResponsiblePost) {
				Toast.makeText(this, R.string.data_saved, Toast.LENGTH_SHORT).show();
				if (confirmMode) {
					doCallNextScreen();
				} else {
					// RESULT_OK is returned with no data.
					setResult(RESULT_OK);
					finish();
				}
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		// Any cancelled call hides the bar, with no message.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
