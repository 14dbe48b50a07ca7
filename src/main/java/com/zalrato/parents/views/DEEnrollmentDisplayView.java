/*
 * Loads the enrollment with DEEnrollmentLoader and is the callback for it and for the accept and
 * email callers, which onServiceFinish tells apart by type. The accept button is shown only when
 * the intent asks for it, and it reads the document id from the loader's enrollment, so it relies
 * on the load having finished. A successful accept leads to doCallNextScreen. That method checks
 * DEConfirmation for a pending responsible confirmation, then a student one, falls back to the
 * main menu, and finishes this screen.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEEnrollmentAccept;
import com.zalrato.parents.controlers.DEEnrollmentEmail;
import com.zalrato.parents.controlers.DEEnrollmentLoader;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEEmail;

/**
 * Shows the enrollment contract. With "TAG_ENROLLMENT_ACCEPT_ID" the user accepts it, and the
 * screen goes on to the next pending confirmation or the menu; the contract can also be sent to
 * an email address.
 */
public class DEEnrollmentDisplayView extends Activity implements DEServiceCaller.ServiceCallback {

	private DEEnrollmentLoader enrollmentLoader;
	/**
	 * False unless the intent carries the flag set to true.
	 */
	private boolean acceptEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_enrollment_display);

			acceptEnabled = getIntent().getBooleanExtra("TAG_ENROLLMENT_ACCEPT_ID", false);

			DEButton acceptButton = (DEButton) findViewById(R.id.buttonAccept);
			acceptButton.setVisibility(acceptEnabled ? View.VISIBLE : View.GONE);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DEEnrollmentAccept enrollmentAccept = new DEEnrollmentAccept(DEEnrollmentDisplayView.this);
					enrollmentAccept.setIdDocument(enrollmentLoader.getEnrollment().getIdDocument());
					enrollmentAccept.doExecute();
				}
			});

			findViewById(R.id.buttonSendEmail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DEEditText editEmail = (DEEditText) findViewById(R.id.editEmail);
					// Trimmed, so surrounding spaces do not fail the pattern check.
					String address = editEmail.getText().toString().trim();
					// Empty or malformed addresses are refused before any call is made.
					if (address.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
						editEmail.setError(getString(R.string.error_invalid_email));
						return;
					}
					DEEnrollmentEmail enrollmentEmail = new DEEnrollmentEmail(DEEnrollmentDisplayView.this);
					enrollmentEmail.setEmail(new DEEmail(address));
					enrollmentEmail.doExecute();
				}
			});

			enrollmentLoader = new DEEnrollmentLoader(this);
			enrollmentLoader.doExecute();
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Opens the next screen whose confirmation is still pending, else the main menu.
	 */
	private void doCallNextScreen() {
		DEConfirmation confirmation = new DEConfirmation(this);
		Intent intent = new Intent();
		// The responsible confirmation comes first when both are pending.
		if (confirmation.isConfirmResponsible()) {
			intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
			intent.setClass(this, DEResponsibleView.class);
		} else if (confirmation.isConfirmStudent()) {
			intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
			intent.setClass(this, DEStudentView.class);
		} else {
			intent.setClass(this, DEMainMenu.class);
		}
		startActivity(intent);
		// Finished so that Back from the next screen does not return to the accepted contract.
		finish();
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);
			// Any failed call, whatever its type, shows the mapped error and does nothing more.
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller instanceof DEEnrollmentLoader) {
				((DETextView) findViewById(R.id.enrollmentTitle)).setText(enrollmentLoader.getEnrollment().getTitle());
				((DETextView) findViewById(R.id.enrollmentContents)).setText(Html.fromHtml(enrollmentLoader.getEnrollment().getContent()));
			} else if (caller instanceof DEEnrollmentAccept) {
				doCallNextScreen();
			} else if (caller instanceof DEEnrollmentEmail) {
				Toast.makeText(this, R.string.enrollment_email_sent, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
