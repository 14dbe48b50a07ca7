/*
 * Tracks the device during a trip toward a destination gate. startLocation checks permission and
 * providers, seeds mCurrentLocation from the last known fixes, then registers a network and a GPS
 * listener that call back through DELocationObserver. Every fix goes through setLocation, which
 * keeps it only if isBetterLocation prefers it. A kept fix then either triggers arrival handling
 * (trip end request, service stop) or is posted to the server. Each outcome is announced by a
 * package-scoped broadcast carrying a status code and mCurrentLocation. mDestinationGate must be
 * set before any fix is processed, because checkArrived dereferences it.
 */
package com.zalrato.parents.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.volley.DELocationEnd;
import com.zalrato.parents.volley.DELocationSend;

import org.json.JSONObject;

public class DELocationHandler implements DELocationObserver
{
	/**
	 * These two indexes must match the order of the array built in the constructor.
	 */
	private final int INDEX_GPS_PROVIDER = 0;
	private final int INDEX_NETWORK_PROVIDER = 1;
	private final Service mService;
	private final LocationManager mLocationManager;
	private final DELocationListener[] mLocationListeners;
	/**
	 * Best fix accepted so far; null until the first accepted fix, and sent as-is in every
	 * broadcast.
	 */
	private Location mCurrentLocation;
	private DEGateData mDestinationGate;
	
	//---------------------------------------------------------------------------------------------
	public DELocationHandler(Service service)
	{
		mService = service;
		mLocationManager = (LocationManager) mService.getSystemService(Context.LOCATION_SERVICE);
		// GPS at index 0 and network at index 1; each listener is given this handler as its
		// observer.
		mLocationListeners = new DELocationListener[] {
				new DELocationListener(LocationManager.GPS_PROVIDER, this),
				new DELocationListener(LocationManager.NETWORK_PROVIDER, this)
		};
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void onStatusChanged(String provider, int status) throws Exception 
	{
		DELogger.info(this.getClass().getSimpleName(), "onStatusChanged", "provider", provider);
		DELogger.info(this.getClass().getSimpleName(), "onStatusChanged", "status", String.valueOf(status));
		// This intent only carries extras; broadCastLocationStatusChange merges them into the real
		// broadcast.
		Intent intent = new Intent();
		intent.putExtra("provider", provider);
		intent.putExtra("providerStatus", status);
		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_CHANGED, intent);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onProviderEnabled(String provider) throws Exception 
	{
		DELogger.info(this.getClass().getSimpleName(), "onProviderEnabled", "provider", provider);
		Intent intent = new Intent();
		intent.putExtra("provider", provider);
		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_ENABLED, intent);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onProviderDisabled(String provider) throws Exception 
	{
		DELogger.info(this.getClass().getSimpleName(), "onProviderDisabled", "provider", provider);
		Intent intent = new Intent();
		intent.putExtra("provider", provider);
		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_DISABLED, intent);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onLocationUpdated(Location location) throws Exception 
	{
		DELogger.infoBegin(this.getClass().getSimpleName(), "onLocationUpdated");
		// Raw fixes from either provider are filtered here; only ones preferred over
		// mCurrentLocation take effect.
		setLocation(location);
	}
	
	//---------------------------------------------------------------------------------------------
	private boolean checkArrived() throws Exception 
	{
		// Straight-line distance in meters is compared with the gate perimeter. For example, with
		// a perimeter of 200, a fix 180 m away counts as arrived and one 210 m away does not.
		boolean result = (mCurrentLocation.distanceTo(mDestinationGate.getLocation()) <= mDestinationGate.getPerimeter());
		if (result)
		{
			// The result is returned at once, before the server answers. Both the success and the
			// error path broadcast STATUS_TRIP_GOAL and stop the service; only success also calls
			// notifyIsArriving.
			new DELocationEnd().post(mService, new DEVolleyCallback()
			{
				@Override
				public void onRequestResponse(final DEServiceResponse response, final JSONObject json) throws Exception 
				{
					DELocation.notifyIsArriving(mService);
					broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_GOAL);
					// Stopping the service runs DELocationService.onDestroy, which calls
					// finishLocation and removes both listeners.
					mService.stopSelf();
				}
				
				@Override
				public void onRequestError(final Exception ex) throws Exception 
				{
					broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_GOAL);
					mService.stopSelf();
				}
			});
		}		
		return result;
	}

	//------------------------------------	---------------------------------------------------------
	private boolean isSameProvider(String provider1, String provider2) 
	{
	    // Null-safe equality: two null providers count as the same provider.
	    if (provider1 == null) 
	    {
	    	return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}	
	
	//------------------------------------	---------------------------------------------------------
	private boolean isBetterLocation(Location location, Location currentBestLocation) 
	{
	    // With no current fix, any fix wins. getLastBestLocation relies on this when only the
	    // network fix exists.
	    if (currentBestLocation == null) 
	    {
	        return true;
	    }
	    // The thresholds are plus or minus 180000 ms. A fix 4 minutes newer wins regardless of
	    // accuracy, and one 4 minutes older always loses.
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > DELocationConstants.TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS;
	    boolean isSignificantlyOlder = timeDelta < -DELocationConstants.TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS;
	    boolean isNewer = timeDelta > 0;
	    if (isSignificantlyNewer) 
	    {
	        return true;
	    } 
	    else if (isSignificantlyOlder) 
	    {
	        return false;
	    }
	    // Accuracy is a radius, so a larger value is worse. The cast truncates, so differences
	    // under 1 m become 0 and count as equal.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > DELocationConstants.DISTANCE_IN_METERS_FOR_DELTA_LOCATIONS;
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
	    // Within the 3 minute window, a more accurate fix wins even if it is older.
	    if (isMoreAccurate) 
	    {
	        return true;
	    } 
	    else if (isNewer && !isLessAccurate) 
	    {
	        return true;
	    } 
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
	    {
	        return true;
	    }
	    return false;
	}
	
	//--------------------------------------------------------------------------------------------
	private Location getLastBestLocation() 
	{
		// A provider's cached fix is read only while that provider is enabled, otherwise it stays
		// null.
		Location gpsLocation = null;  
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		Location networkLocation = null;
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	    if (gpsLocation == null && networkLocation == null) 
	    {
	        return null;
	    }
	    // At this point gpsLocation is non-null. If only the network fix exists,
	    // isBetterLocation(network, null) returns true and picks it.
	    if (networkLocation == null) 
	    {
	    	return gpsLocation;
	    }
	    if (isBetterLocation(networkLocation, gpsLocation)) 
	    {
	        return networkLocation;
	    } 
	    else 
	    {
	        return gpsLocation;
	    }
	}
	
	//--------------------------------------------------------------------------------------------
	private void requestLocationUpdates(String provider, LocationListener listener) 
	{
		DELogger.info(this.getClass().getSimpleName(), "requestLocationUpdates", "provider", provider);
		// Registers the listener with the 30 s interval and zero distance. startLocation checks
		// authorization before calling this.
		mLocationManager.requestLocationUpdates(provider, DELocationConstants.TIME_IN_MILLISECONDS_BW_UPDATES, DELocationConstants.DISTANCE_CHANGE_IN_METERS_FOR_UPDATES, listener);		
	}
	
	//--------------------------------------------------------------------------------------------
	private void setLocation(final Location location) throws Exception
	{
		// Null arrives here when getLastBestLocation finds no cached fix; nothing is broadcast
		// then.
		if (location == null)
		{
			return;
		}
		else
		{
			logLocation(location);
		}
		// Rejected fixes are only logged and leave mCurrentLocation unchanged.
		if (isBetterLocation(location, mCurrentLocation))
		{
			DELogger.info(this.getClass().getSimpleName(), "setLocation", "isBetterLocation");
			mCurrentLocation = location;
			// The position is posted only when not arrived; on arrival checkArrived's trip end
			// request replaces it.
			if (checkArrived() == false)
			{
				new DELocationSend().post(mService, mCurrentLocation, new DEVolleyCallback() 
				{
					
					@Override
					public void onRequestResponse(DEServiceResponse response, JSONObject json) throws Exception 
					{
						if (response.isResponseOk())
						{
							broadCastLocationStatusChange(DELocationConstants.STATUS_LOCATION_UPDATED);
						}
						else
						{
							DEServiceError serviceError = response.getServiceError(); 
							if (serviceError != null && serviceError.getCode() != null)
							{
								// These server error codes end tracking. Other codes, and
								// transport errors (empty onRequestError), are ignored and updates
								// continue.
								switch (serviceError.getCode()) 
								{
									case "ER55": 
									case "ER57": 
									case "ER33": 
										finishLocation();
										break;
								}
							}
						}
					}
					
					@Override public void onRequestError(Exception ex) throws Exception {}
				});
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------
	private boolean isProviderEnabled()
	{
		return (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
	
	//--------------------------------------------------------------------------------------------
	public void startLocation(DEGateData destinationGate)
	{
		DELogger.infoBegin(this.getClass().getSimpleName(), "startLocation");
		try 
		{
			// Order matters: authorization, then provider availability, and only then
			// STATUS_TRIP_STARTED. Each failed check broadcasts its own status and registers
			// nothing.
			if (DELocationValidate.isAuthorized(mService) == false)
			{
				DELogger.info(this.getClass().getSimpleName(), "startLocation", "not authorized");
				broadCastLocationStatusChange(DELocationConstants.STATUS_NOT_AUTHORIZED);
				return;
			}
			if (isProviderEnabled() == false)
			{
				DELogger.info(this.getClass().getSimpleName(), "startLocation", "no provider enabled");
				broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_NOT_AVAILABLE);
				return;
			}
			broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_STARTED);
			// The gate is set before setLocation because checkArrived reads it for the seeded fix.
			mDestinationGate = destinationGate;
			// Seeds the trip with the best cached fix so a position can be sent before the first
			// live update.
			setLocation(getLastBestLocation());			
			requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mLocationListeners[INDEX_NETWORK_PROVIDER]);
			requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationListeners[INDEX_GPS_PROVIDER]);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			try
			{
				broadCastLocationError(new DEServiceError(mService, DEServiceError.ERR_UNEXPECTED));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		DELogger.info(this.getClass().getSimpleName(), "startLocation", "end");
	}

	//--------------------------------------------------------------------------------------------
	public void finishLocation()
	{
		try 
		{
			// Removes both listeners, then broadcasts STATUS_TRIP_FINISHED. Each call broadcasts
			// again, whether it comes from a server error code or from onDestroy.
			for (DELocationListener listener : mLocationListeners)
			{
				mLocationManager.removeUpdates(listener);		
			}
			broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_FINISHED);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------------------------
	private void logLocation(Location location)
	{
		if (location == null)
		{
			return;
		}
		DELogger.info(this.getClass().getSimpleName(), "logLocation" , "Provider", location.getProvider());		
		DELogger.info(this.getClass().getSimpleName(), "logLocation" , "Accuracy", String.valueOf(location.getAccuracy()));		
		DELogger.info(this.getClass().getSimpleName(), "logLocation" , "Altitude", String.valueOf(location.getAltitude()));		
		DELogger.info(this.getClass().getSimpleName(), "logLocation" , "Latitude", String.valueOf(location.getLatitude()));		
		DELogger.info(this.getClass().getSimpleName(), "logLocation" , "Longitude", String.valueOf(location.getLongitude()));		
	}
	
	//---------------------------------------------------------------------------------------------
	private void broadCastLocationStatusChange(int status, Intent extras) throws Exception
	{
		Intent intent = new Intent();
		intent.setAction(DELocationConstants.ACTION_FOR_BROADCAST_UPDATES);
		// Restricts delivery to receivers in this app's package.
		intent.setPackage(mService.getPackageName());
		intent.putExtra("status", status);
		intent.putExtra("location", mCurrentLocation);
		if (extras != null)
		{
			// Extras are merged after status, so an extra named "status" would replace it.
			intent.putExtras(extras);
		}
		mService.sendBroadcast(intent);
	}
	
	//---------------------------------------------------------------------------------------------
	private void broadCastLocationStatusChange(int status) throws Exception
	{
		broadCastLocationStatusChange(status, null);
	}
	
	//---------------------------------------------------------------------------------------------
	private void broadCastLocationError(DEServiceError error) throws Exception
	{
		Intent intent = new Intent();
		// The error is sent as the string form of error.save() under "error", alongside
		// STATUS_ERROR.
		intent.putExtra("error", error.save().toString());
		broadCastLocationStatusChange(DELocationConstants.STATUS_ERROR, intent);
	}
}
