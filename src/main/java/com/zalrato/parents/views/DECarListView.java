/*
 * Loads the user's cars through DEGeoLocationDefaultsLoader when created, shows them in a list,
 * and uses a dialog form to create, edit or remove a car. The form's buttons start a
 * DECarRecorder, an inner service caller that posts the car and, on success, changes the list
 * adapter in place. Both callers report to this activity as their ServiceCallback, which toggles
 * the progress bar and shows service errors. Only the defaults loader's result replaces the whole
 * list.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECarColorAdapter;
import com.zalrato.parents.adapters.DECarListAdapter;
import com.zalrato.parents.controlers.DEGeoLocationDefaultsLoader;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarData;

import org.json.JSONObject;

/**
 * The user's cars. The add button and a tap on a car open the car's form (model, plate, colour);
 * saving sends the car to the arriving service, and an existing car can also be removed there.
 */
public class DECarListView extends Activity implements DEServiceCaller.ServiceCallback {

	private static final String SERVICE_ADDRESS = "https://app-backend.example/services/arrivingAtSchool/geoLocationService.php";

	private DECarListAdapter carListAdapter;
	/**
	 * Created with this activity as its callback, so its result reaches onServiceFinish, where it
	 * is told apart from other callers by identity.
	 */
	private final DEGeoLocationDefaultsLoader defaultsLoader = new DEGeoLocationDefaultsLoader(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_car_list);
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			carListAdapter = new DECarListAdapter(this);
			ListView carList = (ListView) findViewById(R.id.carList);
			carList.setAdapter(carListAdapter);
			carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's own row object is passed, so a removal sends that same
					// instance to the service and to adapter.delete.
					showCarForm((DECarData) carListAdapter.getItem(position));
				}
			});
			findViewById(R.id.addCar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showCarForm(new DECarData());
				}
			});
			defaultsLoader.doExecute();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * The form of a car; a car with id 0 is a new one and has no remove button.
	 */
	private void showCarForm(final DECarData car) {
		final View form = getLayoutInflater().inflate(R.layout.dialog_car, null);
		final EditText model = (EditText) form.findViewById(R.id.carModel);
		final EditText plate = (EditText) form.findViewById(R.id.carPlate);
		final Spinner color = (Spinner) form.findViewById(R.id.carColorList);
		final DECarColorAdapter colorAdapter = new DECarColorAdapter(this);
		color.setAdapter(colorAdapter);
		model.setText(car.getModel());
		plate.setText(car.getPlate());
		// Selects the colour whose id equals the car's. The loop does not stop at a match, so a
		// later equal id wins. With no match, the spinner keeps its default selection.
		for (int i = 0; i < colorAdapter.getCount(); i++) {
			if (((DECarColor) colorAdapter.getItem(i)).getId().equals(car.getColor())) {
				color.setSelection(i);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.car)
				.setView(form)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh object is filled instead of the shown one, so the list row
						// changes only after the service accepts the save. The copied id keeps 0
						// meaning a new car.
						DECarData changed = new DECarData();
						changed.setIdCar(car.getIdCar());
						changed.setModel(model.getText().toString());
						changed.setPlate(plate.getText().toString());
						changed.setColor(((DECarColor) color.getSelectedItem()).getId());
						new DECarRecorder("setCar", changed).doExecute();
					}
				})
				.setNegativeButton(R.string.cancel, null);
		if (car.getIdCar() != 0) {
			builder.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DECarRecorder("removeCar", car).doExecute();
				}
			});
		}
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarCarList).setVisibility(View.VISIBLE);
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarCarList).setVisibility(View.GONE);
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarCarList).setVisibility(View.GONE);
		DEServiceResponse response = serviceCaller.getServiceResponse();
		// A failed call of either caller ends here with the mapped message, and the list stays as
		// it was.
		if (!response.isResponseOk()) {
			DEWindowHelper.showDialogAlert(this, response.getServiceError().getMappedErrorMessage(this), null);
		} else if (serviceCaller == defaultsLoader) {
			carListAdapter.setCarList(defaultsLoader.getCarList());
		}
	}

	/**
	 * Saves a car (setCar: a new one when its id is 0) or removes it (removeCar), and updates the
	 * list with the car the service answers.
	 */
	private class DECarRecorder extends DEServiceCaller {

		private final DECarData car;

		DECarRecorder(String serviceMethod, DECarData car) {
			// The activity is both the context and the callback. The method name, "setCar" or
			// "removeCar", is later read back through serviceMethodName to tell a removal from a
			// save.
			super(DECarListView.this, "geoLocationService", serviceMethod);
			this.car = car;
		}

		@Override
		protected String getServiceAddress() {
			return SERVICE_ADDRESS;
		}

		@Override
		public JSONObject getInputServiceParameter() throws Exception {
			JSONObject inputPar = new JSONObject();
			// The request carries the registration code and the car as serialised by save().
			inputPar.put("registerCode", getRegisterCode());
			inputPar.put("data", car.save());
			return inputPar;
		}

		@Override
		public void onServiceFinished(DEServiceResponse response, JSONObject jsonObject) throws Exception {
			if (response.isResponseOk()) {
				if (serviceMethodName.equals("removeCar")) {
					carListAdapter.delete(car);
				} else if (car.getIdCar() == 0) {
					car.load(jsonObject.getJSONObject("data"));
					carListAdapter.add(car);
				} else {
					carListAdapter.set(car);
				}
			}
		}
	}
}
