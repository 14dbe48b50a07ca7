/*
 * Lists each of the user's students followed by the medicines recorded for that student, and lets
 * the user maintain them when allowed. Loading is a chain driven by onServiceFinish: medicine
 * presentations first, then the students, then the medicines for the register code. After that,
 * fillItems interleaves student headers and medicine rows into items for a two-type adapter.
 * Tapping a medicine row, or a student's add button, opens one form dialog; saving posts an add or
 * a set, removing posts a remove, and each of these reloads the medicines. The form's prescription
 * picture can be replaced from the gallery, and a guidelines PDF can be downloaded and opened in a
 * viewer.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEMedicinePostAdd;
import com.zalrato.parents.controlers.DEMedicinePostSet;
import com.zalrato.parents.controlers.DEMedicinePresentationLoader;
import com.zalrato.parents.controlers.DEMedicineRemove;
import com.zalrato.parents.controlers.DEStudentsDataLoader;
import com.zalrato.parents.models.DEMedicineData;
import com.zalrato.parents.models.DEMedicinePresentation;
import com.zalrato.parents.models.DEStudent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each student with the medicines the school holds for it. With "enable.maintain" medicines are
 * added, changed and removed; with "guidelines.enable" the guidelines document is downloaded and
 * opened.
 */
public class DEMedicineListView extends Activity implements DEServiceCaller.ServiceCallback, AdapterView.OnItemClickListener {

	/**
	 * Request code that ties the gallery pick started from the form to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_PRESCRIPTION = 1;

	/**
	 * Read once from "enable.maintain". When false, no add buttons show and taps on medicine rows
	 * do nothing.
	 */
	private boolean enableMaintain;
	private String guidelinesUrl;
	private String guidelinesFileName;

	/**
	 * Its list backs both the spinner in the form and the presentation names shown in medicine
	 * rows.
	 */
	private DEMedicinePresentationLoader presentationLoader;
	private DEStudentsDataLoader studentsLoader;
	/**
	 * Calls the getStudentMedicines service with the register code and, on success, replaces the
	 * contents of medicines with the parsed entries.
	 */
	private DEServiceCaller medicinesLoader;
	private final ArrayList<DEMedicineData> medicines = new ArrayList<DEMedicineData>();
	/**
	 * Student headers, each followed by its medicines.
	 */
	private final ArrayList<Object> items = new ArrayList<Object>();

	/**
	 * The medicine and inflated form of the dialog opened most recently. onActivityResult and
	 * prescription downloads write into them, and nothing here clears them when the dialog closes.
	 */
	private DEMedicineData editingMedicine;
	private View editingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_medicine_list);
			getActionBar().setDisplayHomeAsUpEnabled(true);

			Intent intent = getIntent();
			enableMaintain = intent.getBooleanExtra("enable.maintain", false);
			guidelinesUrl = intent.getStringExtra("guidelines.mediaUrl");
			guidelinesFileName = intent.getStringExtra("guidelines.fileName");

			DEButton guidelines = (DEButton) findViewById(R.id.buttonGuidelines);
			// The button stays hidden unless "guidelines.enable" is true; its title, URL and file
			// name come from their own extras.
			guidelines.setVisibility(intent.getBooleanExtra("guidelines.enable", false) ? View.VISIBLE : View.GONE);
			guidelines.setText(intent.getStringExtra("guidelines.title"));
			guidelines.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOpenGuidelines();
				}
			});

			ListView list = (ListView) findViewById(R.id.medicineList);
			// The adapter field is initialized with the object, before onCreate runs, so it can be
			// attached here before any data exists.
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);

			studentsLoader = new DEStudentsDataLoader(this);
			medicinesLoader = new DEServiceCaller(this, "responsible", "getStudentMedicines") {
				@Override
				public JSONObject getInputServiceParameter() throws Exception {
					JSONObject json = new JSONObject();
					json.put("registerCode", getRegisterCode());
					return json;
				}

				@Override
				public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
					// On a failed response the previous medicines stay as they were; the error
					// dialog is shown from onServiceFinish.
					if (serviceResponse.isResponseOk()) {
						// Cleared only after a good response, so each reload replaces the list
						// rather than appending to it.
						medicines.clear();
						JSONArray jsonMedicines = responseJSON.getJSONArray("data");
						for (int i = 0; i < jsonMedicines.length(); i++) {
							DEMedicineData medicine = new DEMedicineData();
							medicine.load(jsonMedicines.getJSONObject(i));
							medicines.add(medicine);
						}
					}
				}
			};
			presentationLoader = new DEMedicinePresentationLoader(this);
			// Starts the load chain. Students and medicines are requested from onServiceFinish
			// only after each earlier step finishes well.
			presentationLoader.doExecute();
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen; every menu item is reported as handled.
			finish();
		}
		return true;
	}

	private void doOpenGuidelines() {
		// The file is created from the guidelines file name with the PDF type, and the download
		// caller writes the response into it.
		final File file = DEFileManager.doCreateDownloadFile(this, guidelinesFileName, DEFileManager.FILE_TYPE_PDF);
		new DEServiceCallerFileGet(this, guidelinesUrl, file) {
			@Override
			public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameter) throws Exception {
				if (serviceResponse.isResponseOk()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A FileProvider content URI with read permission granted lets an outside
					// viewer open the downloaded file.
					intent.setDataAndType(FileProvider.getUriForFile(activity, "com.zalrato.parents.fundamental", getDownloadedFile().getFile()), DEFileManager.FILE_TYPE_PDF);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(intent);
				}
			}

			@Override
			public JSONObject getInputServiceParameter() throws Exception {
				return null;
			}
		}.doExecute();
	}

	/**
	 * Rebuilds items in student order: each student is followed by its medicines, matched by
	 * student id. A medicine whose student is not in the list is left out. For students A and B
	 * with medicines m1 (A), m2 (B) and m3 (A), items becomes A, m1, m3, B, m2.
	 */
	private void fillItems() {
		items.clear();
		for (DEStudent student : studentsLoader.getStudentList().getList()) {
			items.add(student);
			for (DEMedicineData medicine : medicines) {
				if (medicine.getIdStudent().equals(student.getIdStudent())) {
					items.add(medicine);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Student headers ignore taps, and medicine rows do too when enableMaintain is false.
		Object item = items.get(position);
		if (enableMaintain && item instanceof DEMedicineData) {
			showMedicineDialog((DEMedicineData) item);
		}
	}

	/**
	 * The form of one medicine: a new one has id 0 and is added, an existing one is changed or
	 * removed.
	 */
	private void showMedicineDialog(final DEMedicineData medicine) {
		// Remembered so that a prescription picked or downloaded later can be written into this
		// form.
		editingMedicine = medicine;
		editingView = getLayoutInflater().inflate(R.layout.dialog_medicine, null);
		final View form = editingView;

		((DEEditText) form.findViewById(R.id.medicineName)).setText(medicine.getName());
		((DEEditText) form.findViewById(R.id.medicineDose)).setText(medicine.getDose());
		((DEEditText) form.findViewById(R.id.medicineStartDate)).setText(medicine.getStartDate());
		((DEEditText) form.findViewById(R.id.medicineEndDate)).setText(medicine.getEndDate());
		((DEEditText) form.findViewById(R.id.medicineTimes)).setText(TextUtils.join(", ", medicine.getTimes()));
		((DEEditText) form.findViewById(R.id.medicineComments)).setText(medicine.getComments());

		// The spinner lists every presentation. The medicine's current one is preselected when
		// found by id; otherwise the spinner keeps its first entry.
		ArrayAdapter<DEMedicinePresentation> presentations = new ArrayAdapter<DEMedicinePresentation>(this, android.R.layout.simple_spinner_item,
				presentationLoader.getMedicinePresentationList().getList());
		presentations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner presentation = (Spinner) form.findViewById(R.id.medicinePresentation);
		presentation.setAdapter(presentations);
		DEMedicinePresentation current = presentationLoader.getMedicinePresentationList().findByID(medicine.getIdPresentation());
		if (current != null) {
			presentation.setSelection(presentations.getPosition(current));
		}

		final ImageView prescription = (ImageView) form.findViewById(R.id.medicinePrescription);
		// The prescription is downloaded only when there is a URL and no bitmap yet. The medicine
		// is the tag, so onServiceFinish can tell whether the finished download belongs to the
		// open form.
		if (!medicine.getPrescriptionURL().isEmpty() && medicine.getImage().getBitmapImage() == null) {
			DEServiceCallerURLImageGet imageGet = new DEServiceCallerURLImageGet(this, medicine.getImage(), medicine.getPrescriptionURL());
			imageGet.setTag(medicine);
			imageGet.doExecute();
		}
		// Set now with whatever bitmap exists, possibly none; a download that finishes later
		// updates this view.
		prescription.setImageBitmap(medicine.getImage().getBitmapImage());
		prescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PRESCRIPTION);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.medicine)
				.setView(form)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every field is trimmed and written into the medicine object itself
						// before the request runs. For an existing medicine, that is the same
						// object shown in items.
						medicine.setName(((DEEditText) form.findViewById(R.id.medicineName)).getText().toString().trim());
						DEMedicinePresentation selected = (DEMedicinePresentation) presentation.getSelectedItem();
						// With no presentation selected, 0 is stored as its id.
						medicine.setIdPresentation(selected == null ? 0 : selected.getId());
						medicine.setDose(((DEEditText) form.findViewById(R.id.medicineDose)).getText().toString().trim());
						medicine.setStartDate(((DEEditText) form.findViewById(R.id.medicineStartDate)).getText().toString().trim());
						medicine.setEndDate(((DEEditText) form.findViewById(R.id.medicineEndDate)).getText().toString().trim());
						// Times are rebuilt from the comma-separated text, trimmed, with empty
						// pieces dropped; " 8:00, ,12:00," becomes the two times 8:00 and 12:00.
						medicine.getTimes().clear();
						for (String time : ((DEEditText) form.findViewById(R.id.medicineTimes)).getText().toString().split(",")) {
							if (!time.trim().isEmpty()) {
								medicine.getTimes().add(time.trim());
							}
						}
						medicine.setComments(((DEEditText) form.findViewById(R.id.medicineComments)).getText().toString().trim());
						// Id 0 marks a medicine made by a student's add button, so it is added;
						// any other id is changed in place.
						if (medicine.getIdMedicine() == 0) {
							DEMedicinePostAdd postAdd = new DEMedicinePostAdd(DEMedicineListView.this);
							postAdd.setMedicineData(medicine);
							postAdd.doExecute();
						} else {
							DEMedicinePostSet postSet = new DEMedicinePostSet(DEMedicineListView.this);
							postSet.setMedicineData(medicine);
							postSet.doExecute();
						}
					}
				});
		// Remove is offered only for a medicine that already has an id.
		if (medicine.getIdMedicine() != 0) {
			builder.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DEMedicineRemove remove = new DEMedicineRemove(DEMedicineListView.this);
					remove.setMedicineData(medicine);
					remove.doExecute();
				}
			});
		}
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Acts only on a successful gallery pick that has data, and only while a form is
			// known. The decoded picture replaces the medicine's image and is shown in the form at
			// once.
			if (requestCode == REQUEST_PRESCRIPTION && resultCode == RESULT_OK && data != null && data.getData() != null && editingMedicine != null) {
				editingMedicine.setImage(new DEImage(DEFileManager.doDecodeImageUri(data.getData(), this, 800)));
				((ImageView) editingView.findViewById(R.id.medicinePrescription)).setImageBitmap(editingMedicine.getImage().getBitmapImage());
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
		// Called on every path, including after a caught error.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Two row types, student header and medicine row, keep convertView reuse from handing a header
	 * layout to a medicine row or the reverse.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a student; anything else in items is a medicine and gets type 1.
			return items.get(position) instanceof DEStudent ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Object item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (item instanceof DEStudent) {
				final DEStudent student = (DEStudent) item;
				if (view == null) {
					view = inflater.inflate(R.layout.row_medicine_student, parent, false);
				}
				student.putInImageView((ImageView) view.findViewById(R.id.studentImage));
				((DETextView) view.findViewById(R.id.studentName)).setText(student.getName());
				// The listener is set again on every getView, so a recycled header adds for the
				// student at its current position. The new medicine has only that student's id set
				// before the form opens.
				View add = view.findViewById(R.id.buttonAddMedicine);
				add.setVisibility(enableMaintain ? View.VISIBLE : View.GONE);
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DEMedicineData medicine = new DEMedicineData();
						medicine.setIdStudent(student.getIdStudent());
						showMedicineDialog(medicine);
					}
				});
			} else {
				DEMedicineData medicine = (DEMedicineData) item;
				if (view == null) {
					view = inflater.inflate(R.layout.row_medicine, parent, false);
				}
				// If the presentation is not found, an empty name goes into the details text.
				DEMedicinePresentation presentation = presentationLoader.getMedicinePresentationList().findByID(medicine.getIdPresentation());
				((DETextView) view.findViewById(R.id.medicineName)).setText(medicine.getName());
				((DETextView) view.findViewById(R.id.medicineDetails)).setText(getString(R.string.medicine_details,
						medicine.getDose(), presentation == null ? "" : presentation.getName(),
						medicine.getStartDate(), medicine.getEndDate(), TextUtils.join(", ", medicine.getTimes())));
			}
			return view;
		}
	};

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		// Prescription downloads run without the progress bar; every other call shows it.
		if (!(caller instanceof DEServiceCallerURLImageGet)) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			// Image downloads refresh the rows. If the download's tag is the very medicine of the
			// open form, they also refresh the form picture. They return before the progress bar
			// and error handling.
			if (caller instanceof DEServiceCallerURLImageGet) {
				adapter.notifyDataSetChanged();
				if (editingView != null && caller.getTag() == editingMedicine) {
					((ImageView) editingView.findViewById(R.id.medicinePrescription)).setImageBitmap(editingMedicine.getImage().getBitmapImage());
				}
				return;
			}
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			// Any failed call stops the chain here with an alert.
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller instanceof DEMedicinePresentationLoader) {
				// Presentations loaded, so the students come next.
				studentsLoader.doExecute();
			} else if (caller instanceof DEStudentsDataLoader) {
				// Students loaded, so their medicines come next.
				medicinesLoader.doExecute();
			} else if (caller == medicinesLoader) {
				// Medicines loaded, so the rows are rebuilt.
				fillItems();
			} else if (caller instanceof DEMedicinePostAdd || caller instanceof DEMedicinePostSet || caller instanceof DEMedicineRemove) {
				// The list is read again, so it shows what the school holds now.
				medicinesLoader.doExecute();
			}
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		// A cancelled call hides the progress bar, and the chain does not go on.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
