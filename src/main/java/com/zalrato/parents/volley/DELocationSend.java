/*
 * Builds the "sendLocation" call for one position of the current trip, adding the latitude,
 * longitude, accuracy and provider from the Location.
 */
package com.zalrato.parents.volley;

import android.content.Context;
import android.location.Location;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Sends one position of the running trip to the arriving service.
 */
public class DELocationSend extends DELocationRequest
{
	//---------------------------------------------------------------------------------------------
	public DELocationSend()
	{
		super("sendLocation");
	}

	//---------------------------------------------------------------------------------------------
	public void post(Context context, Location location, DEVolleyCallback callback) throws Exception
	{
		JSONObject data = new JSONObject();
		// The trip id comes from the login data, so the position is sent for whatever trip is
		// stored when the call is made.
		data.put("idTrip", DELogin.getTripId(context));
		data.put("latitude", location.getLatitude());
		data.put("longitude", location.getLongitude());
		data.put("accuracy", location.getAccuracy());
		data.put("provider", location.getProvider());
		JSONObject parameters = new JSONObject();
		parameters.put("registerCode", DEUserPreferences.getRegisterCode(context));
		parameters.put("data", data);
		// Sends {"registerCode": …, "data": {…}} through the shared queue in DELocationRequest.
		post(context, parameters, callback);
	}
}
