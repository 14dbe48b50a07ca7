/*
 * Builds the "endTrip" call for the current trip, in the same parameters shape as a location
 * update but with the trip id alone.
 */
package com.zalrato.parents.volley;

import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Tells the arriving service that the running trip reached the school's gate.
 */
public class DELocationEnd extends DELocationRequest
{
	//---------------------------------------------------------------------------------------------
	public DELocationEnd()
	{
		super("endTrip");
	}

	//---------------------------------------------------------------------------------------------
	public void post(Context context, DEVolleyCallback callback) throws Exception
	{
		// The parameters are {"registerCode": …, "data": {"idTrip": …}}, with both values read
		// from stored preferences and login data.
		JSONObject data = new JSONObject();
		data.put("idTrip", DELogin.getTripId(context));
		JSONObject parameters = new JSONObject();
		parameters.put("registerCode", DEUserPreferences.getRegisterCode(context));
		parameters.put("data", data);
		post(context, parameters, callback);
	}
}
