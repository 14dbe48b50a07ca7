/*
 * Shared codes and tuning values for trip location tracking. The STATUS_ values travel as the
 * "status" extra of the broadcast sent with ACTION_FOR_BROADCAST_UPDATES. The update interval and
 * distance feed the location requests, and the delta values decide when one fix replaces another.
 */
package com.zalrato.parents.location;

public abstract class DELocationConstants
{
	public static final int STATUS_NOT_AUTHORIZED = 6;
	public static final int STATUS_ERROR = 99;
	public static final int STATUS_TRIP_GOAL = 3;
	public static final int STATUS_TRIP_FINISHED = 2;
	public static final int STATUS_TRIP_STARTED = 1;	
	public static final int STATUS_LOCATION_UPDATED = 4;
	public static final int STATUS_PROVIDER_NOT_AVAILABLE = 5;	
	public static final int STATUS_PROVIDER_CHANGED = 7;
	public static final int STATUS_PROVIDER_ENABLED = 8;
	public static final int STATUS_PROVIDER_DISABLED = 9;	
	public static final int REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION = 53153;
	public static final int REQUEST_CODE_FOR_GPS_SETTINGS_ACTIVATION = 53154;
	public static final int REQUEST_CODE_FOR_GPS_AUTHORIZATION_ANNOUNCE_ARRIVAL = 53155;	
	public static final int DISTANCE_IN_METERS_TO_ARRIVE = 250;
	public static final String[] PERMISSIONS_LOCATION = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Broadcasts with this action are sent with the app's own package set, so only this app
	 * receives them.
	 */
	public static final String ACTION_FOR_BROADCAST_UPDATES = "com.zalrato.parents.location.DE_LOCATION_UPDATE";
	/**
	 * Minimum time between updates requested from each provider: 1000 * 30 = 30000 ms.
	 */
	public static final long TIME_IN_MILLISECONDS_BW_UPDATES = 1000 * 30;
	/**
	 * Zero means updates are never suppressed for lack of movement; only the 30 s interval limits
	 * them.
	 */
	public static final long DISTANCE_CHANGE_IN_METERS_FOR_UPDATES = 0;

	// Accuracy difference above which a new location counts as significantly less accurate
	public static final long DISTANCE_IN_METERS_FOR_DELTA_LOCATIONS = 200;
	// Age difference above which a location counts as significantly newer or older
	public static final int TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS = 1000 * 60 * 3;
}
