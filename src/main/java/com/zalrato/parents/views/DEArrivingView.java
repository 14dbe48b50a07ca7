/*
 * onCreate shows either the start button or the announce button according to DELogin.isTripActive,
 * then starts the defaults loader. onServiceFinish receives the finished service caller and tells
 * the loader and the trip starter apart by identity; any other caller reaches only the error
 * alert. The loader keeps its car and gate lists, and doStartTrip reads the chosen gate from them
 * by spinner position. A granted location permission reruns doStartTrip from the top, while a
 * denied one ends the attempt with a toast.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECarListAdapter;
import com.zalrato.parents.controlers.DEGeoLocationDefaultsLoader;
import com.zalrato.parents.controlers.DEGeoLocationDefaultsRecorder;
import com.zalrato.parents.controlers.DEGeoLocationStartTrip;
import com.zalrato.parents.location.DELocation;
import com.zalrato.parents.location.DELocationConstants;
import com.zalrato.parents.location.DELocationValidate;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.volley.DELocationEnd;

import org.json.JSONObject;

/**
 * Arriving at school. Without a running trip the user chooses a car and a gate and starts the
 * trip: the choice is kept as the defaults, the trip starts on the server and the location service
 * follows it (result ARRIVAL_ACTIVATED). With a running trip the user can announce the arrival at
 * once (result ANNOUNCE_ARRIVAL).
 */
public class DEArrivingView extends Activity implements DEServiceCaller.ServiceCallback {

	/**
	 * The loader keeps the car and gate lists after it finishes; doStartTrip takes the gate object
	 * from its list rather than from the spinner.
	 */
	private final DEGeoLocationDefaultsLoader defaultsLoader = new DEGeoLocationDefaultsLoader(this);
	private final DEGeoLocationStartTrip startTrip = new DEGeoLocationStartTrip(this);
	private DECarListAdapter carAdapter;
	/**
	 * Holds only gate names; the gate objects stay in the loader's list at the same positions.
	 */
	private ArrayAdapter<String> gateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure while building the screen is reported as a bug and shown in the
		// unexpected-error dialog instead of crashing the activity.
		try {
			setContentView(R.layout.view_arriving);
			// The action bar is null under a theme without one, so the up arrow is enabled only
			// when it exists.
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			carAdapter = new DECarListAdapter(this);
			((Spinner) findViewById(R.id.arrivingCar)).setAdapter(carAdapter);
			gateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
			gateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) findViewById(R.id.arrivingGate)).setAdapter(gateAdapter);

			// Read once here: the buttons do not switch if the trip state changes while the screen
			// is open.
			boolean isTripActive = DELogin.isTripActive(this);
			findViewById(R.id.arrivingStart).setVisibility(isTripActive ? View.GONE : View.VISIBLE);
			findViewById(R.id.arrivingAnnounce).setVisibility(isTripActive ? View.VISIBLE : View.GONE);
			findViewById(R.id.arrivingStart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doStartTrip();
				}
			});
			findViewById(R.id.arrivingAnnounce).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doAnnounceArrival();
				}
			});
			// The spinners are filled later, in onServiceFinish, when the loader finishes.
			defaultsLoader.doExecute();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Asks for the location permission first; its answer comes back here.
	 */
	private void doStartTrip() {
		Spinner car = (Spinner) findViewById(R.id.arrivingCar);
		Spinner gate = (Spinner) findViewById(R.id.arrivingGate);
		// A spinner with nothing selected reports -1, for example before the defaults arrive or
		// when the server sent no cars or no gates, so the user is asked to choose.
		if (car.getSelectedItemPosition() < 0 || gate.getSelectedItemPosition() < 0) {
			Toast.makeText(this, R.string.msg_arriving_choose_car_gate, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without permission, the request is made and the method returns;
		// onRequestPermissionsResult calls doStartTrip again on a grant, which repeats the checks
		// above.
		if (!DELocationValidate.isAuthorized(this)) {
			requestPermissions(DELocationConstants.PERMISSIONS_LOCATION, DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION);
			return;
		}
		DECarData defaultCar = (DECarData) carAdapter.getItem(car.getSelectedItemPosition());
		// The spinner position indexes the loader's gate list, which holds because onServiceFinish
		// added the names in that list's order.
		DEGateData defaultGate = defaultsLoader.getGateList().getList().get(gate.getSelectedItemPosition());
		// The defaults are saved locally before the server call and regardless of its outcome,
		// because the recorder's result is never awaited.
		DELogin.setDefaultCar(this, defaultCar);
		DELogin.setDefaultGate(this, defaultGate);

		DEGeoLocationDefaultsRecorder defaultsRecorder = new DEGeoLocationDefaultsRecorder(this);
		defaultsRecorder.setCar(defaultCar);
		defaultsRecorder.setGate(defaultGate);
		defaultsRecorder.doExecute();

		DELogin.setTripId(this, 0);
		// Its finish reaches onServiceFinish, which starts location tracking and closes the
		// screen; a failed response only shows the error.
		startTrip.doExecute();
	}

	private void doAnnounceArrival() {
		try {
			new DELocationEnd().post(this, new DEVolleyCallback() {
				@Override
				public void onRequestResponse(DEServiceResponse response, JSONObject json) throws Exception {
					if (response.isResponseOk()) {
						// The local trip is cleared only after the server accepts the arrival, so
						// a refused or failed post leaves the trip running and the screen open.
						DELogin.setTripId(DEArrivingView.this, 0);
						new DELocation(DEArrivingView.this, DEArrivingView.this).end();
						finishWithMessage("ANNOUNCE_ARRIVAL");
					} else {
						DEWindowHelper.showDialogAlert(DEArrivingView.this, response.getServiceError().getMappedErrorMessage(DEArrivingView.this), null);
					}
				}

				@Override
				public void onRequestError(Exception ex) throws Exception {
					DEWindowHelper.showDialogUnexpectedError(DEArrivingView.this, ex);
				}
			});
		} catch (Exception error) {
			// Exceptions thrown while starting the post are reported; errors that occur during the
			// request arrive in onRequestError instead.
			new DEBug(this.getClass().getSimpleName(), "doAnnounceArrival", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	/**
	 * Both outcomes return RESULT_OK, so the caller tells them apart by the arrivalMessage extra.
	 */
	private void finishWithMessage(String arrivalMessage) {
		Intent data = new Intent();
		data.putExtra("arrivalMessage", arrivalMessage);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the code sent by doStartTrip is handled; an empty grantResults, which Android gives
		// when the request is interrupted, counts as a denial.
		if (requestCode == DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doStartTrip();
			} else {
				Toast.makeText(this, R.string.msg_gps_authorization, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishing here without setResult gives the caller RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarArriving).setVisibility(View.VISIBLE);
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarArriving).setVisibility(View.GONE);
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarArriving).setVisibility(View.GONE);
		DEServiceResponse response = serviceCaller.getServiceResponse();
		// A failed response is handled first, whichever caller sent it, so neither branch below
		// runs on an error.
		if (!response.isResponseOk()) {
			DEWindowHelper.showDialogAlert(this, response.getServiceError().getMappedErrorMessage(this), null);
		} else if (serviceCaller == defaultsLoader) {
			// The defaults are chosen, or else the first car and gate.
			carAdapter.setCarList(defaultsLoader.getCarList());
			// The loop does not stop at a match, so if several cars share the default id, the last
			// one is selected.
			int carIndex = 0;
			for (int i = 0; i < defaultsLoader.getCarList().getList().size(); i++) {
				if (defaultsLoader.getCarList().getList().get(i).getIdCar() == defaultsLoader.getIdDefaultCar()) {
					carIndex = i;
				}
			}
			// Selection is skipped on an empty list, and doStartTrip then sees position -1.
			if (carAdapter.getCount() > 0) {
				((Spinner) findViewById(R.id.arrivingCar)).setSelection(carIndex);
			}
			// Clearing before adding keeps the names aligned, position by position, with the
			// loader's current gate list.
			gateAdapter.clear();
			int gateIndex = 0;
			for (int i = 0; i < defaultsLoader.getGateList().getList().size(); i++) {
				gateAdapter.add(defaultsLoader.getGateList().getList().get(i).getName());
				if (defaultsLoader.getGateList().getList().get(i).getIdGate() == defaultsLoader.getIdDefaultGate()) {
					gateIndex = i;
				}
			}
			if (gateAdapter.getCount() > 0) {
				((Spinner) findViewById(R.id.arrivingGate)).setSelection(gateIndex);
			}
		} else if (serviceCaller == startTrip) {
			try {
				// Location tracking starts only after the server has started the trip; if it
				// throws, the error is reported and the screen stays open with no result.
				new DELocation(this, this).start();
				finishWithMessage("ARRIVAL_ACTIVATED");
			} catch (Exception error) {
				new DEBug(this.getClass().getSimpleName(), "onServiceFinish", error).doReportBug();
				DEWindowHelper.showDialogUnexpectedError(this, error);
			}
		}
	}
}
