/*
 * Adapts Android's LocationListener to DELocationObserver by passing each of the four callbacks on
 * with the same arguments, except that onStatusChanged leaves out the extras bundle. The observer
 * must not be null, because every callback calls it without a check.
 */
package com.zalrato.parents.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listens to one location provider and forwards its callbacks to the observer; what the observer
 * throws is printed and dropped.
 */
public class DELocationListener implements LocationListener
{
	/**
	 * Final and set once, so every callback of this listener reaches the same observer.
	 */
	private final DELocationObserver mObserver;

	//---------------------------------------------------------------------------------------------
	public DELocationListener(String provider, DELocationObserver observer)
	{
		mObserver = observer;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			// Catching here keeps an observer error from propagating into the location framework's
			// delivery of the update.
			mObserver.onLocationUpdated(location);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		try
		{
			mObserver.onStatusChanged(provider, status);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onProviderEnabled(String provider)
	{
		try
		{
			mObserver.onProviderEnabled(provider);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onProviderDisabled(String provider)
	{
		try
		{
			mObserver.onProviderDisabled(provider);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
