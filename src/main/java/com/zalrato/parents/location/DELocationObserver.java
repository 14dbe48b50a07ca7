/*
 * Callbacks through which the per-provider listeners report status, availability changes and new
 * fixes.
 */
package com.zalrato.parents.location;

import android.location.Location;

public interface DELocationObserver 
{
	void onStatusChanged(String provider, int status) throws Exception;
	void onProviderEnabled(String provider) throws Exception;
	void onProviderDisabled(String provider) throws Exception;
	void onLocationUpdated(Location location) throws Exception;
}
