/*
 * Settings screen that shows the student and responsible data entries only when the launching
 * intent's flags allow them, passes those flags on to the data screens, and runs the logout. A
 * click on logout starts DELogout, and the three service callbacks drive a non-cancelable progress
 * dialog around it. On success the stored school image and school are reset and the screen
 * finishes with a result for the menu. A failed logout shows the mapped error and keeps the screen
 * open.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELogout;
import com.zalrato.parents.controlers.DESchoolImageHelper;
import com.zalrato.parents.database.DEDatabaseParents;

/**
 * Settings opened from the main menu: the data screens its flags allow, and the logout. After a
 * logout it returns DEMainMenu.KEY_RESET_REGISTER_CODE, and the menu opens the email login.
 */
public class DEPreferenceView extends Activity implements DEServiceCaller.ServiceCallback, View.OnClickListener {

	/**
	 * Built once in onCreate and shared by the logout callbacks; it is non-cancelable, so the user
	 * cannot dismiss it while the logout runs.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.view_preferences);

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);

			Bundle extras = getIntent().getExtras();
			// The launching intent must carry extras; any flag absent from them reads as false.
			boolean isStudentLogin = extras.getBoolean("isStudentLogin");
			// The student entry appears if any one of the four student flags is set, so a screen
			// allowed only the picture still shows it.
			boolean studentData = extras.getBoolean("student.data.maintain") || extras.getBoolean("student.picture.maintain")
					|| extras.getBoolean("student.alergy.maintain") || extras.getBoolean("student.picker.maintain");
			// A student login hides the responsible entry even when its flags are set.
			boolean responsibleData = !isStudentLogin && (extras.getBoolean("responsible.data.maintain") || extras.getBoolean("responsible.picture.maintain"));

			findViewById(R.id.preference_student_data).setVisibility(studentData ? View.VISIBLE : View.GONE);
			findViewById(R.id.preference_responsible_data).setVisibility(responsibleData ? View.VISIBLE : View.GONE);

			// Listeners go on hidden entries too; a GONE view takes no clicks, so only the visible
			// entries can fire.
			findViewById(R.id.preference_student_data).setOnClickListener(this);
			findViewById(R.id.preference_responsible_data).setOnClickListener(this);
			findViewById(R.id.preference_logout).setOnClickListener(this);

		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onCreate", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onClick(View view){
		try{
			// Read again from the launching intent on each click, so it holds the same flags
			// onCreate used.
			Bundle extras = getIntent().getExtras();

			switch(view.getId()){
				case R.id.preference_student_data:{
					// The flags go on as the menu gave them, so the data screen allows the same.
					Intent intent = new Intent(this, DEDataMaintainView.class);
					intent.putExtras(extras);
					startActivity(intent);
					break;
				}
				case R.id.preference_responsible_data:{
					Intent intent = new Intent(this, DEResponsibleView.class);
					// Only the two responsible flags go on, without the confirm extra, so
					// DEResponsibleView opens in edit mode with an up arrow and returns RESULT_OK
					// after a save.
					intent.putExtra("responsible.data.maintain", extras.getBoolean("responsible.data.maintain"));
					intent.putExtra("responsible.picture.maintain", extras.getBoolean("responsible.picture.maintain"));
					startActivity(intent);
					break;
				}
				case R.id.preference_logout:{
					// DELogout is given this activity, and its start, cancel and finish are
					// handled by the callbacks below.
					new DELogout(this).doExecute();
					break;
				}
			}
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onClick", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceStart(DEServiceCaller caller){
		if(caller instanceof DELogout){
			// The message is set before the show check, so a dialog that is already showing just
			// gets the new text.
			progressDialog.setMessage(getString(R.string.msg_logging_out));
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller){
		// Any cancelled call only hides the dialog, with no message.
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller){
		try{
			// Dismissed before the result is handled, so neither the error alert nor finish leaves
			// it on screen.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			if(caller instanceof DELogout){
				if(!caller.getServiceResponse().isResponseOk()){
					// The listener does nothing: the alert only closes, and the user stays on
					// settings and can try again.
					DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				else{
					//Remove school image
					DESchoolImageHelper.deleteImage();

					//Reset database
					DEDatabaseParents database = new DEDatabaseParents(this);
					// Local data is reset only after the logout succeeded; a failure leaves the
					// stored image and school as they were.
					database.doResetImage();
					database.doResetSchool();

					// The menu reads this, clears the register code and opens the email login.
					Intent returnIntent = new Intent();
					returnIntent.putExtra(DEMainMenu.KEY_RESET_REGISTER_CODE, true);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		}catch(Exception error){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onServiceFinish", error);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}
}
