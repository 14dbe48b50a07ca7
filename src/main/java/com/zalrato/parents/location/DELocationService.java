/*
 * Background service that takes trip parameters from its start intent and stores them through
 * DELogin and DEUserPreferences. It starts tracking through one shared DELocationHandler when a
 * destination gate is supplied. onDestroy stops tracking and clears the trip id.
 */
package com.zalrato.parents.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DELocationService extends Service
{
	private DELocationHandler mLocationHandler;
	
	//---------------------------------------------------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Created once and reused, so later start commands share the same listeners and current
		// location.
		if (mLocationHandler == null)
		{
			mLocationHandler = new DELocationHandler(this);
		}
		// A sticky restart delivers a null intent; then only the handler exists and no tracking
		// starts.
		if (intent != null)
		{
			if (intent.hasExtra("tripId"))
			{
				DELogin.setTripId(this, intent.getIntExtra("tripId", 0));
			}
			if (intent.hasExtra(DEUserPreferences.PREF_REGISTER_CODE))
			{
				DEUserPreferences.setRegisterCode(this, intent.getStringExtra(DEUserPreferences.PREF_REGISTER_CODE));
			}
			if (intent.hasExtra("defaultCar"))
			{
				try 
				{
					DECarData defaultCar = new DECarData();
					defaultCar.load(new JSONObject(intent.getStringExtra("defaultCar")));
					DELogin.setDefaultCar(this, defaultCar);
				}
				catch (Exception ex) 
				{
					// Unparseable car JSON stores an empty DECarData instead of failing the
					// command.
					DELogin.setDefaultCar(this, new DECarData());
				}
			}
			if (intent.hasExtra("defaultGate"))
			{
				try 
				{
					DEGateData defaultGate = new DEGateData();
					defaultGate.load(new JSONObject(intent.getStringExtra("defaultGate")));
					DELogin.setDefaultGate(this, defaultGate);
					// Tracking starts only when the gate JSON parses; otherwise an empty gate is
					// stored and nothing is tracked.
					mLocationHandler.startLocation(defaultGate);
				}
				catch (Exception ex) 
				{
					DELogin.setDefaultGate(this, new DEGateData());
				}
			}
		}
		super.onStartCommand(intent, flags, startId);		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() 
	{
		if (mLocationHandler != null)
		{
			mLocationHandler.finishLocation();
		}
		// Trip id 0 is stored after tracking is finished.
		DELogin.setTripId(this, 0);
		super.onDestroy();
	}
}
