/*
 * Shows a health check-in form listing each of the user's students with that student's protocol
 * questions, and saves the answers. loadCheckIn fetches the protocol and rebuilds the shared items
 * list: each student header is followed by that student's measurements or an absence marker, and
 * an optional link row comes last. The adapter renders items and writes edits straight back into
 * the DEProtocolMeasurement objects. validateCheckin then gates callSaveService, which sends every
 * measurement. When started with "force.checkin", back navigation is replaced by
 * validate-and-save, so the screen cannot simply be left.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEServiceGenericResponsible;
import com.zalrato.parents.models.DEProtocolLink;
import com.zalrato.parents.models.DEProtocolMeasurement;
import com.zalrato.parents.models.DEProtocolOption;
import com.zalrato.parents.models.DEProtocolQuestion;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEHealthCheckin extends Activity implements DEServiceCaller.ServiceCallback {

	/**
	 * Mixed rows read by the adapter by type: DEStudent, DEProtocolMeasurement, the
	 * "studentAbsent" marker string and DEProtocolLink; getItemViewType and getView must stay in
	 * step with what loadCheckIn adds.
	 */
	ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Set by a failed save and never reset, so every later rebind flags empty answers with an
	 * error.
	 */
	boolean isValidating = false;
	boolean forceCheckin = false;
	/**
	 * The edit field that last gained focus and the measurement tagged on it; getView uses them to
	 * keep that row's view instead of inflating a new one.
	 */
	View currentEditable = null;
	Object currentEditableTag = null;
	/**
	 * True when at least one loaded measurement is editable; controls whether the accept menu item
	 * is shown.
	 */
	boolean canEdit = false;
	String date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_health_checkin);
		// The load starts before the adapter is attached; rows appear when the response calls
		// notifyDataSetChanged.
		loadCheckIn();
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			forceCheckin = extras.getBoolean("force.checkin");
		}
		// A forced check-in gets no up arrow, so onBackPressed is the only way out.
		if (!forceCheckin) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		ListView list = (ListView) findViewById(R.id.questionsList);
		list.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// In forced mode back either saves valid answers or reloads; reloading clears items, so
		// answers typed but not saved are replaced by the server's values.
		if(forceCheckin){
			if(validateCheckin()){
				callSaveService();
			} else {
				Toast.makeText(this, R.string.confirm_mandatory_checkin, Toast.LENGTH_SHORT).show();
				loadCheckIn();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_health_checkin, menu);
			MenuItem button = menu.findItem(R.id.menu_accept);
			// canEdit is only known after loading; onResponseOk calls invalidateOptionsMenu so
			// this runs again with the loaded value.
			button.setVisible(canEdit);
		} catch(Exception e){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onCreateOptionsMenu", e);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEHealthCheckin.this, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Up-navigation finishes with RESULT_CANCELED; accept goes through validation before
			// any save. Any exception is reported and shown in a dialog, and the event is always
			// consumed.
			switch (item.getItemId()) {
			case android.R.id.home:
				this.setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.menu_accept:
				saveCheckIn();
				break;
			}
		} catch(Exception e){
			DEBug bug = new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", e);
			bug.doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEHealthCheckin.this, e);
		}
		return true;
	}


	/**
	 * Fails on the first empty measurement. Absent students add no measurements, so they never
	 * block a save, and a list with no measurements passes.
	 */
	private boolean validateCheckin() {
		for (Object item : items) {
			if (item instanceof DEProtocolMeasurement) {
				DEProtocolMeasurement measure = (DEProtocolMeasurement) item;
				if (measure.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	private void loadCheckIn() {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
		// Cleared before the request so a reload does not duplicate rows; the list is told at once,
		// so it shows no row that is gone while the reload runs.
		items.clear();
		adapter.notifyDataSetChanged();
		DEServiceGenericResponsible service = new DEServiceGenericResponsible(this){
			@Override
			public void onResponseOk(JSONObject jsonResult) throws JSONException {
				progress.setVisibility(View.GONE);
				JSONArray array = jsonResult.getJSONArray("data");
				DEProtocolMeasurement measurement;
				DEStudent student;
				DEProtocolQuestion question;
				// Recomputed on every load: it becomes true as soon as one measurement is
				// editable, through the |= below.
				canEdit = false;
				JSONArray studentsSymtons = new JSONArray();
				JSONObject studentsSymtonsvalue;
				String linkUrl = "";
				int absentStudents = 0;

				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonStudent = array.getJSONObject(i);
					// preventChanges marks a student's answers as read-only, but see the editable
					// rule below.
					boolean readOnly = jsonStudent.has("preventChanges") && jsonStudent.getBoolean("preventChanges");
					student = new DEStudent();
					student.loadForList(jsonStudent);
					items.add(student);

					if (jsonStudent.has("externalLink")) {
						linkUrl = jsonStudent.getString("externalLink");
					}

					// Every student whose hasSymptoms is not "NONE" is collected with its position
					// i in the data array, so a follow-up screen can be opened below.
					String symptons = jsonStudent.getString("hasSymptoms");
					if (!symptons.equals("NONE")) {
						studentsSymtonsvalue = new JSONObject();
						studentsSymtonsvalue.put("index", i);
						studentsSymtonsvalue.put("name", jsonStudent.getString("name"));
						studentsSymtonsvalue.put("date", jsonStudent.getString("date"));
						studentsSymtonsvalue.put("symptons", symptons);
						studentsSymtons.put(studentsSymtonsvalue);
					}

					// A health-absent student gets the marker row instead of questions, and the
					// student is counted so the all-absent case can be detected.
					boolean hasAbsence = jsonStudent.has("isHealthAbsence") && jsonStudent.getBoolean("isHealthAbsence");
					if (!hasAbsence) {
						JSONArray arrayQuestions = jsonStudent.getJSONArray("questions");
						for (int j = 0; j < arrayQuestions.length(); j++) {
							JSONObject jsonQuestion = arrayQuestions.getJSONObject(j);
							question = new DEProtocolQuestion();
							question.load(jsonQuestion);
							measurement = new DEProtocolMeasurement(student, question);
							measurement.setIdMeasurement(jsonQuestion.getInt("idMeasurement"));
							measurement.setValue(jsonQuestion.getString("value"));
							// A measurement stays editable when the student is not read-only, or
							// when its idMeasurement is 0. For example, with preventChanges true
							// an answer with id 0 is editable and one with id 12 is not.
							measurement.setEditable(!readOnly || measurement.getIdMeasurement() == 0);
							canEdit |= measurement.isEditable();
							items.add(measurement);
						}
					} else {
						absentStudents++;
						items.add("studentAbsent");
					}
				}
				// Only the last externalLink seen across the students is kept, and it is added as
				// a single row at the end.
				if (!linkUrl.isEmpty()) {
					DEProtocolLink link = new DEProtocolLink();
					link.url = linkUrl;
					items.add(link);
				}
				adapter.notifyDataSetChanged();
				invalidateOptionsMenu();
				// The symptoms screen opens only when every student reported a value other than
				// "NONE". The first entry's value picks the screen: "FALSE" opens
				// DEHealthSymptomsFalse, anything else opens DEHealthSymptomsTrue. The full list
				// goes along as a JSON string, starting at index 0.
				if (array.length() > 0 && studentsSymtons.length() == array.length()) {
					Intent healthSymptonsIntent;
					JSONObject firstStudentSymtons = studentsSymtons.getJSONObject(0);
					if (firstStudentSymtons.getString("symptons").equals("FALSE")) {
						healthSymptonsIntent = new Intent(DEHealthCheckin.this, DEHealthSymptomsFalse.class);
					} else {
						healthSymptonsIntent = new Intent(DEHealthCheckin.this, DEHealthSymptomsTrue.class);
					}
					healthSymptonsIntent.putExtra("studentsSymptons", studentsSymtons.toString());
					healthSymptonsIntent.putExtra("index", 0);
					startActivity(healthSymptonsIntent);
				}

				// When every student is absent there is nothing to answer; the non-cancelable
				// dialog's button routes through onBackPressed, so forced mode still applies its
				// rules.
				if (array.length() == absentStudents) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(DEHealthCheckin.this)
							.setTitle(R.string.protocol_student_health_absent_title)
							.setMessage(R.string.protocol_student_health_absent2)
							.setCancelable(false)
							.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DEHealthCheckin.this.onBackPressed();
								}
							});
					dialog.show();
				}
			}

			@Override
			public void onResponseError(DEServiceError error) {
				super.onResponseError(error);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void fillServiceParameters() throws JSONException {
				// The service is identified by the address, class and method names; this load
				// sends no extra parameters.
				serviceAddress = "https://backend.example/services/healthProtocol/healthProtocolService.php";
				serviceClassName = "healthProtocolService";
				serviceMethodName = "getStudentCheckinProtocol";
			}
		};
		service.doExecute();
	}

	/**
	 * Non-cancelable confirmation; pressing OK shows the saved toast and closes the screen. Focus
	 * is moved to the OK button after the dialog is shown.
	 */
	private void showSaveAlertAndFinish(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(DEHealthCheckin.this).create();
		alertDialog.setTitle(this.getApplicationContext().getString(R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();
				finish();

			}
		});
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
	}

	private void callSaveService() {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
		DEServiceGenericResponsible service = new DEServiceGenericResponsible(this) {
			@Override
			public void onResponseOk(final JSONObject jsonResult) throws JSONException {
				// Any UI work from the response is posted to the main thread.
				DEHealthCheckin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						JSONObject jsonData = null;
						try {
							if (jsonResult.has("data")) {
								jsonData = jsonResult.getJSONObject("data");
							}
							// A non-empty "message" is shown in an alert whose OK closes this
							// screen. Otherwise the screen reopens with the same intent and
							// force.checkin set to false, so the relaunch loads the saved answers
							// in normal mode.
							if (jsonData != null && jsonData.has("message") && !jsonData.getString("message").isEmpty()) {
									showSaveAlertAndFinish(jsonData.getString("message"));
							} else {
								Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();
								Intent intent = getIntent();
								finish();
								intent.putExtra("force.checkin", false);
								forceCheckin = false;
								startActivity(intent);
							}
						} catch (JSONException e) {
							Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}

			@Override
			public void onResponseError(DEServiceError error) {
				super.onResponseError(error);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void fillServiceParameters() throws JSONException {
				serviceAddress = "https://backend.example/services/healthProtocol/healthProtocolService.php";
				serviceClassName = "healthProtocolService";
				serviceMethodName = "saveMeasurements";

				// Every measurement is sent, changed or not, each serialized by
				// DEProtocolMeasurement.save into its own object under "data".
				JSONArray array = new JSONArray();
				DEProtocolMeasurement measurement;
				for (Object item : items) {
					if (item instanceof DEProtocolMeasurement) {
						measurement = (DEProtocolMeasurement) item;
						JSONObject object = new JSONObject();
						measurement.save(object);
						array.put(object);
					}
				}
				serviceParameters.put("data", array);
			}
		};
		service.doExecute();
	}
	
	private void saveCheckIn() {
		if (validateCheckin()) {
			callSaveService();
		} else {
			// Turning validation on and rebinding makes fillQuestion put the empty-item error on
			// each unanswered field.
			isValidating = true;
			Toast.makeText(DEHealthCheckin.this, R.string.error_empty_checkin_items, Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Codes 0 to 3 match getViewTypeCount; any object not recognized here is treated as a
			// question row.
			Object object = items.get(position);
			if (object instanceof DEStudent) {
				return 0;
			} else if (object instanceof DEProtocolLink) {
				return 1;
			} else if (object instanceof String && object.equals("studentAbsent")) {
				return 2;
			}
			return 3;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			final Context context = parent.getContext();
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			boolean isStudent = item instanceof DEStudent;
			if (isStudent)
				convertView = mInflater.inflate(R.layout.row_checkin_student, parent, false);
			else if (item instanceof DEProtocolLink)
				convertView = mInflater.inflate(R.layout.row_protocol_link, parent, false);

			else if (item instanceof String && item.equals("studentAbsent"))
				convertView = mInflater.inflate(R.layout.row_protocol_student_absent, parent, false);
			else if (currentEditable == null || currentEditableTag != item || convertView == null || currentEditable.getParent() != convertView)
				convertView = mInflater.inflate(R.layout.row_protocol_question, parent, false);

			if (isStudent) {
				fillStudent(convertView, (DEStudent) item);
			} else if(item instanceof DEProtocolLink) {
				final DEProtocolLink link = (DEProtocolLink) item;

				convertView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
						context.startActivity(intent);
					}
				});
			} else if (!(item instanceof String) || !item.equals("studentAbsent")) {
				fillQuestion(convertView, (DEProtocolMeasurement) item);
			}
			return convertView;
		}

		private void fillStudent(View view, DEStudent student) {
			ImageView image = (ImageView) view.findViewById(R.id.studentImage);
			student.putInImageView(image);
			DETextView child_name = (DETextView) view.findViewById(R.id.studentName);
			child_name.setText(student.getName());
		}

		private void fillQuestion(View view, DEProtocolMeasurement item) {
			DEProtocolQuestion question = item.getQuestion();
			DETextView questionText = (DETextView) view.findViewById(R.id.questionText);
			questionText.setText(question.getText());

			final LinearLayout yesNoFrame = (LinearLayout) view.findViewById(R.id.yesNoFrame);
			final DECustomToggleButton yesButton = (DECustomToggleButton) view.findViewById(R.id.yesButton);
			final DECustomToggleButton noButton = (DECustomToggleButton) view.findViewById(R.id.noButton);

			
			// Yes/No answers are stored as the strings "Yes" and "No". The measurement travels in
			// the button tag, and each click rebinds the list to update both toggles.
			if (question.getType().equals("YESNO")) {
				yesButton.setVisibility(View.VISIBLE);
				yesButton.setEnabled(item.isEditable());
				noButton.setVisibility(View.VISIBLE);
				noButton.setEnabled(item.isEditable());
				yesNoFrame.setVisibility(View.VISIBLE);
				yesNoFrame.setEnabled(item.isEditable());
				yesButton.setTag(item);
				yesButton.setChecked(item.getValue().equals("Yes"));
				yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DEProtocolMeasurement object = (DEProtocolMeasurement) v.getTag();
						object.setValue("Yes");
						notifyDataSetChanged();
					}
				});
				noButton.setTag(item);
				noButton.setChecked(item.getValue().equals("No"));
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DEProtocolMeasurement object = (DEProtocolMeasurement) v.getTag();
						object.setValue("No");
						notifyDataSetChanged();
					}
				});
			} else {
				yesButton.setVisibility(View.GONE);
				noButton.setVisibility(View.GONE);
				yesNoFrame.setVisibility(View.GONE);
			}
			final Spinner options = (Spinner) view.findViewById(R.id.options);
			options.setEnabled(item.isEditable());
			options.setVisibility(question.getType().equals("OPTIONS") ? View.VISIBLE : View.GONE);
			if (question.getType().equals("OPTIONS")) {
				options.setTag(item);

				ArrayAdapter<DEProtocolOption> spinnerAdapter = new ArrayAdapter<DEProtocolOption>(DEHealthCheckin.this, android.R.layout.simple_spinner_item);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerAdapter.addAll(question.getOptions());
				// With no answer yet a blank entry is added last and selected, so the spinner's own
				// report of its first selection on layout chooses nothing.
				if (item.isEmpty()) spinnerAdapter.add(new DEProtocolOption(""));

				options.setAdapter(spinnerAdapter);
				if (item.isEmpty()) options.setSelection(question.getOptions().size());

				// Matches the stored value against option text; if several options share a text,
				// the last match is selected.
				for (DEProtocolOption option : question.getOptions()) {
					if (option.getText().equals(item.getValue())) {
						options.setSelection(question.getOptions().indexOf(option));
					}
				}

				options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						DEProtocolMeasurement currentMeasure = (DEProtocolMeasurement) parent.getTag();
						if (currentMeasure != null) {
							// The chosen entry's text: one of the question's options, or the blank
							// entry, which leaves the answer empty.
							currentMeasure.setValue(((DEProtocolOption) parent.getItemAtPosition(position)).getText());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			final DEEditText temperature = (DEEditText) view.findViewById(R.id.textTemperature);
			temperature.setVisibility(question.getType().equals("TEMPERATURE") ? View.VISIBLE : View.GONE);
			temperature.setEnabled(item.isEditable());
			// The tag is cleared for non-temperature questions so the watcher below, which reads
			// the tag, cannot write into a measurement of another type.
			if (question.getType().equals("TEMPERATURE")) {
				temperature.setText(item.getValue());
				temperature.setTag(item);
			} else {
				temperature.setTag(null);
			}
			// Shared by both edit fields; it records which field and measurement have focus so
			// getView can keep that row.
			View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						currentEditable = v;
						currentEditableTag = v.getTag();
					}
				}
			};

			// A kept row already has its listeners; they are added only on a new view, which
			// avoids stacking a second watcher on the same field.
			if (currentEditable == temperature) {
				temperature.selectAll();
				temperature.requestFocus();
			} else {
				temperature.setOnFocusChangeListener(editFocusChangeListener);
				temperature.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Builds a value shaped like "NN.N": typed dots are skipped, extra digits dropped
						String temp = "";
						// Trace: typing "3765" gives "3", "37", then "37.6", and the 5 is dropped;
						// "37.5" skips the typed dot and also gives "37.5"; "37" becomes "37.0". A
						// single digit stays as it is.
						for (int i = 0; i < s.length(); i++) {
							if (temp.length() == 2 || temp.length() >= 3 || s.charAt(i) == '.') {
								if (temp.length() == 2 && s.charAt(i) != '.')
									temp += "." + s.charAt(i);
							} else
								temp += s.charAt(i);
						}
						if (temp.length() == 2) temp += ".0";
						// The value is written to the measurement but the field text is left
						// unchanged, so what is saved can differ from what is shown.
						DEProtocolMeasurement currentMeasure = (DEProtocolMeasurement) temperature.getTag();
						if (currentMeasure != null) {
							currentMeasure.setValue(temp);
							// Clears the validation error once any value exists. Nothing is done
							// here to restore the error if the value becomes empty again.
							if (temp != null && !temp.isEmpty()) {
								temperature.setError(null);
							}
						}
					}
				});
			}
			final DEEditText answer = (DEEditText) view.findViewById(R.id.textAnswer);
			answer.setVisibility(question.getType().equals("TEXT") ? View.VISIBLE : View.GONE);
			answer.setEnabled(item.isEditable());
			// Same tag rule as the temperature field: only TEXT questions carry a measurement, so
			// a TEXT row's watcher is the only one that writes free text.
			if (question.getType().equals("TEXT")) {
				answer.setText(item.getValue());
				answer.setTag(item);
			} else {
				answer.setTag(null);
			}
			if (currentEditable == answer) {
				answer.selectAll();
				answer.requestFocus();
			} else {
				answer.setOnFocusChangeListener(editFocusChangeListener);
				answer.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Free text is stored exactly as typed, with no formatting.
						String answerText = s.toString();

						DEProtocolMeasurement currentMeasure = (DEProtocolMeasurement) answer.getTag();
						if (currentMeasure != null) {
							currentMeasure.setValue(answerText);
							if (answerText != null && !answerText.isEmpty()) {
								answer.setError(null);
							}
						}
					}
				});
			}

			// Errors appear only after a failed save, and only on empty measurements; a null error
			// clears any earlier one.
			String error = item.isEmpty() && isValidating ? getString(R.string.error_empty_checkin_item) : null;

			switch (question.getType()) {
				case "TEMPERATURE":
					temperature.setError(error);
					break;
				case "TEXT":
					answer.setError(error);
					break;
				case "OPTIONS":
					// For OPTIONS the error goes on the spinner's selected view, which can be null
					// before the spinner is laid out; then no error is shown.
					TextView errorText = (TextView) options.getSelectedView();
					if (errorText != null) errorText.setError(error);
					break;
			}
		}
	};

	@Override
	public void onServiceCancel(DEServiceCaller caller) {

	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		// Each finished service call rebinds the list so edits and loaded data are shown.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {

	}
}
