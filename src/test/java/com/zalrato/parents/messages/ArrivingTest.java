/*
 * Robolectric tests that drive the arriving flow against the in-process backend and read results
 * both from the screens and from the backend's JSON store. They cover editing the car list,
 * starting a trip from the arriving screen, DELocationService sending fixes until one lands near
 * the gate, announcing a trip already running, the service's error statuses, and what the menu
 * does with a trip when it opens. Each test first calls openMenu from MessagesTestBase. The
 * helpers read what Robolectric shadows recorded: statuses collects the service's broadcasts, trip
 * reads the last stored trip, and form reads the latest alert dialog.
 */
package com.zalrato.parents.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrato.backend.Backend;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.location.DELocationConstants;
import com.zalrato.parents.location.DELocationService;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECarListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Arriving at school: cars, the trip, its tracking and its resumption at start-up. */
@RunWith(RobolectricTestRunner.class)
public class ArrivingTest extends MessagesTestBase {

    /**
     * The arrival test expects a fix 0.001° east of this point to fall inside the perimeter of
     * gate 1 as the backend hands it over. At this latitude that is about 111 km × cos(23.55°) ×
     * 0.001 ≈ 102 m. The error test passes the same point as its default gate.
     */
    private static final double GATE_LATITUDE = -23.5505, GATE_LONGITUDE = -46.6333;

    /**
     * The shadow of this manager is used to switch providers on or off, feed fixes to the service
     * and count its registered listeners.
     */
    private LocationManager locationManager() {
        return (LocationManager) App.application().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a complete GPS reading. Accuracy and elapsed realtime are set so the fix is usable as
     * a current reading, and the wall-clock time is passed in so a later fix can be made newer
     * than an earlier one.
     */
    private static Location at(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(time);
        // Reads Robolectric's emulated clock when the fix is built, so a fix built after idleFor
        // carries the advanced time.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The trip statuses the location service broadcast so far. */
    private List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        // Walks every broadcast the application sent, oldest first, and keeps only the location
        // service's update action. Earlier statuses therefore stay in the list until
        // clearBroadcastIntents is called.
        for (Intent intent : shadowOf(App.application()).getBroadcastIntents()) {
            if (DELocationConstants.ACTION_FOR_BROADCAST_UPDATES.equals(intent.getAction())) {
                // A broadcast without a "status" extra is recorded as 0.
                statuses.add(intent.getIntExtra("status", 0));
            }
        }
        return statuses;
    }

    private ServiceController<DELocationService> startService(Intent intent) {
        // Starts the service with flags 0 and start id 1, as the system would deliver the intent.
        // The controller is returned so a test can destroy the service or check whether it stopped
        // itself.
        ServiceController<DELocationService> service = Robolectric.buildService(DELocationService.class, intent).create().startCommand(0, 1);
        // Lets the work that onStartCommand posted run to completion before the test goes on.
        App.settle();
        return service;
    }

    private JSONObject trip() throws Exception {
        JSONArray trips = list("trips");
        // Returns the last element because the trip a test starts is expected to be appended after
        // any seeded ones. Returns null while the list is empty.
        return trips.length() == 0 ? null : trips.getJSONObject(trips.length() - 1);
    }

    private static AlertDialog form() {
        // Re-read on every call, so after a tap opens a new dialog, the next call returns that
        // dialog rather than the previous one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void carsAreAddedChangedAndRemovedWithTheirColours() throws Exception {
        openMenu();
        DECarListView cars = (DECarListView) tap(R.id.cars_shortcut);
        ListView rows = listView(cars, R.id.carList);
        // The backend's data holds one car for this user. The list fills asynchronously, so the
        // test waits before reading the row.
        App.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Hatch Red", text(row(rows, 0), R.id.carDescription));
        assertEquals("ABC1D23", text(row(rows, 0), R.id.carPlate));
        // The row's image must be the red car drawable, which follows from the stored colour
        // rather than from the description text.
        assertEquals(R.drawable.car_red, shadowOf(((android.widget.ImageView) row(rows, 0).findViewById(R.id.carImage)).getDrawable()).getCreatedFromResId());

        // The add button opens the car form as an alert dialog, and the following lines fill its
        // fields.
        cars.findViewById(R.id.addCar).performClick();
        ((EditText) form().findViewById(R.id.carModel)).setText("Sedan");
        ((EditText) form().findViewById(R.id.carPlate)).setText("XYZ9K87");
        ((Spinner) form().findViewById(R.id.carColorList)).setSelection(4);
        // The positive button saves the new car. The test expects spinner position 4 to be stored
        // as BLUE and shown as "Blue".
        form().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Sedan Blue", text(row(rows, 1), R.id.carDescription));
        // The test holds on to this stored object and later expects the edit to show in it, so the
        // edit must update the same entry in place.
        JSONObject stored = Backend.find(list("cars"), "plate", "XYZ9K87");
        assertEquals("BLUE", stored.getString("color"));

        // Tapping a row opens the same form prefilled for that car. The arguments are the row
        // view, its position and an id equal to the position.
        rows.performItemClick(row(rows, 1), 1, 1);
        ((EditText) form().findViewById(R.id.carPlate)).setText("XYZ9K88");
        form().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> text(row(rows, 1), R.id.carPlate).equals("XYZ9K88"));
        assertEquals("XYZ9K88", stored.getString("plate"));

        // After tapping the first car's row, the neutral button of its form removes the car.
        rows.performItemClick(row(rows, 0), 0, 0);
        form().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.waitFor(() -> rows.getAdapter().getCount() == 1);
        // The removal must reach the backend too, leaving only the car added above.
        assertEquals(1, list("cars").length());
        assertEquals("Sedan Blue", text(row(rows, 0), R.id.carDescription));
    }

    @Test
    public void aTripStartsIsTrackedAndEndsAtTheGate() throws Exception {
        // Location permission and an enabled GPS provider are needed before the service started at
        // the end of this flow can register for fixes.
        shadowOf(App.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openMenu();
        menu.findViewById(R.id.shortcut_arriving).performClick();
        // The menu starts the arriving screen for a result. The intent is kept so that result can
        // be handed back to the menu further down.
        Intent opened = shadowOf(menu).getNextStartedActivityForResult().intent;
        DEArrivingView arriving = (DEArrivingView) App.open(opened);
        // The gate spinner fills from the backend, and the start button is tapped only once both
        // gates are loaded.
        App.waitFor(() -> ((Spinner) arriving.findViewById(R.id.arrivingGate)).getCount() == 2);
        arriving.findViewById(R.id.arrivingStart).performClick();
        // Starting the trip finishes the arriving screen. The waits that follow read what it
        // stored and returned.
        App.waitFor(arriving::isFinishing);

        // the defaults and the trip are on the stand-in, the tracking service is started with them
        JSONObject defaults = Backend.find(list("arrivingDefaults"), "idResponsible", 1);
        // Starting stores the chosen car 21 and gate 1 as the defaults of responsible 1.
        assertEquals(21, defaults.getInt("idCar"));
        assertEquals(1, defaults.getInt("idGate"));
        assertTrue(trip().getBoolean("active"));
        Intent result = shadowOf(arriving).getResultIntent();
        assertEquals("ARRIVAL_ACTIVATED", result.getStringExtra("arrivalMessage"));
        // The tracking intent carries the new trip's id and the default gate as a JSON string. The
        // test later starts the service with this intent.
        Intent tracking = shadowOf(App.application()).getNextStartedService();
        assertEquals(trip().getInt("idTrip"), tracking.getIntExtra("tripId", 0));
        assertEquals(1, new JSONObject(tracking.getStringExtra("defaultGate")).getInt("idGate"));
        // Handing the result back to the menu makes it show the on-the-way banner.
        shadowOf(menu).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.arrivingNotification).getVisibility());
        assertEquals(menu.getString(R.string.menu_arriving_sub_ontheway), text(menu.getWindow().getDecorView(), R.id.arrivingNotificationDescription));
        // Lets the menu's calls triggered by the result finish before tracking begins, so they
        // cannot interleave with the service's work.
        App.settle();

        // each better fix away from the gate is sent; inside its perimeter the trip ends
        ServiceController<DELocationService> service = startService(tracking);
        // A first fix far from the gate is sent to the backend as the trip's first location and
        // broadcast as LOCATION_UPDATED.
        shadowOf(locationManager()).simulateLocation(at(-23.60, -46.70, System.currentTimeMillis()));
        App.waitFor(() -> statuses().contains(DELocationConstants.STATUS_LOCATION_UPDATED));
        assertEquals(1, trip().getJSONArray("locations").length());
        assertEquals(-23.60, trip().getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 0.0001);

        // the next update comes after the 30 s between updates
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // A fix about 100 m from the gate, with a later timestamp, must end the trip. The test
        // expects the stored trip to become inactive, the service to stop itself, one notification
        // to be posted and the stored trip id to be reset to 0.
        shadowOf(locationManager()).simulateLocation(at(GATE_LATITUDE, GATE_LONGITUDE + 0.001, System.currentTimeMillis() + 1000));
        App.waitFor(() -> statuses().contains(DELocationConstants.STATUS_TRIP_GOAL));
        assertEquals(false, trip().getBoolean("active"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects exactly one posted notification at this point.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, DELogin.getTripId(App.application()));
    }

    @Test
    public void aRunningTripsArrivalIsAnnouncedAtOnce() throws Exception {
        // Seeds an active trip 600 for responsible 1 and records its id on the device. The
        // arriving screen then opens in its running state: the start button is hidden and
        // announcing is offered.
        list("trips").put(new JSONObject().put("idTrip", 600).put("idResponsible", 1).put("idCar", 21).put("idGate", 1)
                .put("active", true).put("locations", new JSONArray()));
        DELogin.setTripId(App.application(), 600);
        openMenu();
        DEArrivingView arriving = (DEArrivingView) tap(R.id.shortcut_arriving);
        assertEquals(View.GONE, arriving.findViewById(R.id.arrivingStart).getVisibility());
        // Announcing returns ANNOUNCE_ARRIVAL to the caller, ends the trip in the store and clears
        // the trip id kept on the device.
        arriving.findViewById(R.id.arrivingAnnounce).performClick();
        App.waitFor(arriving::isFinishing);
        assertEquals("ANNOUNCE_ARRIVAL", shadowOf(arriving).getResultIntent().getStringExtra("arrivalMessage"));
        assertEquals(false, trip().getBoolean("active"));
        assertEquals(0, DELogin.getTripId(App.application()));
    }

    @Test
    public void trackingReportsMissingPermissionAndProviderAndStopsOnTheStandInsRefusal() throws Exception {
        openMenu();
        // The intent is built by hand with trip 77 and a gate at the shared coordinates, so no
        // trip has to be started through the screens.
        Intent tracking = new Intent(App.application(), DELocationService.class)
                .putExtra("tripId", 77).putExtra("defaultGate", new JSONObject().put("idGate", 1).put("latitude", GATE_LATITUDE).put("longitude", GATE_LONGITUDE).toString());
        // Without location permission the service broadcasts NOT_AUTHORIZED and shows a toast. The
        // service is destroyed so the next start creates a fresh one.
        startService(tracking).destroy();
        assertTrue(statuses().contains(DELocationConstants.STATUS_NOT_AUTHORIZED));
        assertEquals(menu.getString(R.string.msg_gps_authorization), ShadowToast.getTextOfLatestToast());

        shadowOf(App.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted but both the GPS and network providers disabled, the next start
        // broadcasts PROVIDER_NOT_AVAILABLE instead.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startService(tracking).destroy();
        assertTrue(statuses().contains(DELocationConstants.STATUS_PROVIDER_NOT_AVAILABLE));
        assertEquals(menu.getString(R.string.msg_gps_provider_not_available), ShadowToast.getTextOfLatestToast());

        // trip 77 is not active on the stand-in: ER55 ends the tracking
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Earlier statuses are cleared so the wait below cannot be satisfied by a broadcast from
        // the previous starts.
        shadowOf(App.application()).clearBroadcastIntents();
        startService(tracking);
        // Once running, the service has registered two listeners with the location manager. The
        // test expects all of them to be removed when the trip ends.
        assertEquals(2, shadowOf(locationManager()).getLocationUpdateListeners().size());
        shadowOf(locationManager()).simulateLocation(at(-23.60, -46.70, System.currentTimeMillis()));
        // The backend refuses the fix for trip 77, and the service answers with TRIP_FINISHED,
        // unregistering its listeners.
        App.waitFor(() -> statuses().contains(DELocationConstants.STATUS_TRIP_FINISHED));
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
        // the menu reloads on the trip's end; that load answers within this test
        App.settle();
    }

    @Test
    public void aProviderStatusIsNotTakenForTheTripsEnd() throws Exception {
        shadowOf(App.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openMenu();
        // Starts tracking with no trip id and a gate that carries only its id, since this test
        // sends no fix.
        startService(new Intent(App.application(), DELocationService.class)
                .putExtra("defaultGate", new JSONObject().put("idGate", 1).toString()));
        // Cleared after the start, so the list holds only what the status callback itself
        // broadcasts.
        shadowOf(App.application()).clearBroadcastIntents();
        // Calls the first registered listener's provider-status callback directly, as the location
        // manager would.
        shadowOf(locationManager()).getLocationUpdateListeners().get(0).onStatusChanged(LocationManager.GPS_PROVIDER, 2, null);
        App.settle();
        // Only PROVIDER_CHANGED may be broadcast, and the menu's arriving banner must stay hidden,
        // so a provider status change is not read as the trip's end.
        assertEquals(List.of(DELocationConstants.STATUS_PROVIDER_CHANGED), statuses());
        assertEquals(View.GONE, menu.findViewById(R.id.arrivingNotification).getVisibility());
    }

    @Test
    public void theTripIsResumedStartedOrEndedAtStartUpAsTheStandInHasIt() throws Exception {
        // Seeds active trip 500 in the store. The three openings below differ only in what the
        // device and the store hold about it.
        list("trips").put(new JSONObject().put("idTrip", 500).put("idResponsible", 1).put("idCar", 21).put("idGate", 1)
                .put("active", true).put("locations", new JSONArray()));
        // on the stand-in and on the phone: tracking restarts
        DELogin.setTripId(App.application(), 500);
        openMenu();
        // When both the device and the store know trip 500, opening the menu starts the tracking
        // service for it.
        assertEquals(500, shadowOf(App.application()).getNextStartedService().getIntExtra("tripId", 0));

        // only on the stand-in: the trip is taken up, then tracked
        shadowOf(App.application()).clearStartedServices();
        // With the device's id cleared but the trip still active in the store, the menu adopts
        // trip 500 and starts tracking again.
        DELogin.setTripId(App.application(), 0);
        // Finishing the menu lets openMenu build a fresh one that runs its start-up checks again.
        menu.finish();
        openMenu();
        assertEquals(500, DELogin.getTripId(App.application()));
        assertEquals(500, shadowOf(App.application()).getNextStartedService().getIntExtra("tripId", 0));

        // only on the phone: tracking ends
        trip().put("active", false);
        // With the stored trip marked inactive, the menu resets the device's id to 0 and stops
        // DELocationService.
        menu.finish();
        openMenu();
        assertEquals(0, DELogin.getTripId(App.application()));
        assertEquals(DELocationService.class.getName(), shadowOf(App.application()).getNextStoppedService().getComponent().getClassName());
    }
}
