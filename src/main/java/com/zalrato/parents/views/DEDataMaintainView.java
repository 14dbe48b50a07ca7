/*
 * Loads, through DEDataMaintainLoader, the people whose records can be maintained and lists them.
 * Tapping a row starts the responsible or student screen for a result, forwarding the maintenance
 * flags from this activity's own intent; a RESULT_OK answer makes the loader run again. The
 * activity is also the callback for image downloads (DEServiceCallerURLImageGet). Those only
 * redraw the list and leave the progress bar alone.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEDataMaintainAdapter;
import com.zalrato.parents.controlers.DEDataMaintainLoader;
import com.zalrato.parents.models.DEDataMaintain;

/**
 * Lists the responsibles and students whose data can be updated; a row opens DEResponsibleView
 * or DEStudentView with the maintenance flags this screen received, and the list reloads after a
 * save.
 */
public class DEDataMaintainView extends Activity implements DEServiceCaller.ServiceCallback, AdapterView.OnItemClickListener {

	/**
	 * Ties onActivityResult to the edit screens started from onItemClick.
	 */
	private static final int REQUEST_EDIT = 1;

	private DEDataMaintainAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_data_maintain);
			// When an update is required, no up button is shown, so the action bar offers no way
			// back.
			if (!getIntent().getBooleanExtra("student.isUpdateRequired", false)) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			adapter = new DEDataMaintainAdapter(this);
			ListView list = (ListView) findViewById(R.id.dataMaintainList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);

			new DEDataMaintainLoader(this).doExecute();
		} catch (Exception error) {
			new DEBug(getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so the superclass handling is never reached.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DEDataMaintain data = (DEDataMaintain) adapter.getItem(position);
		Intent extras = getIntent();
		Intent intent;
		if (data.isResponsible()) {
			intent = new Intent(this, DEResponsibleView.class);
			// Each flag is false when this activity was started without it.
			intent.putExtra("responsible.data.maintain", extras.getBooleanExtra("responsible.data.maintain", false));
			intent.putExtra("responsible.picture.maintain", extras.getBooleanExtra("responsible.picture.maintain", false));
		} else {
			intent = new Intent(this, DEStudentView.class);
			intent.putExtra("idStudent", data.getId().intValue());
			intent.putExtra("student.data.maintain", extras.getBooleanExtra("student.data.maintain", false));
			intent.putExtra("student.picture.maintain", extras.getBooleanExtra("student.picture.maintain", false));
			intent.putExtra("student.alergy.maintain", extras.getBooleanExtra("student.alergy.maintain", false));
			intent.putExtra("student.picker.maintain", extras.getBooleanExtra("student.picker.maintain", false));
		}
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit, or one that returns another result code, leaves the list as loaded.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			new DEDataMaintainLoader(this).doExecute();
		}
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		// Only the loader shows the progress bar; image downloads run without it.
		if (caller instanceof DEDataMaintainLoader) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			if (caller instanceof DEServiceCallerURLImageGet) {
				// The download went into the person's own image; the list is drawn again to show it.
				if (caller.getServiceResponse().isResponseOk()) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if (!caller.getServiceResponse().isResponseOk()) {
				DEWindowHelper.showDialogAlert(this, caller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
			} else if (caller instanceof DEDataMaintainLoader) {
				adapter.setDataList(((DEDataMaintainLoader) caller).getDataMaintainList());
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
