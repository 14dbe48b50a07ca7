/*
 * Wraps a named service method in the JSON envelope the geolocation service expects and sends it
 * through one static Volley queue shared by every subclass. The queue is rebuilt only when the
 * application context changes. A reply is mapped to DEServiceResponse by its "status" value, and
 * network failures go to the callback's error method. Exceptions thrown while handling a reply or
 * an error are printed and not passed on.
 */
package com.zalrato.parents.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.volley.DEVolleyCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of the arriving service made through Volley, as the location service makes them outside
 * any activity, with the stored session token. The answer reaches the callback on the main thread.
 */
abstract class DELocationRequest
{
	/**
	 * Passed through DEConnectionManager.getAddress on each post before it is used.
	 */
	private static final String SERVICE_ADDRESS = "https://app-backend.example/services/arrivingAtSchool/geoLocationService.php";
	/**
	 * Static, so every DELocationSend and DELocationEnd shares one queue; requestQueueContext
	 * records the application context the queue was built for.
	 */
	private static RequestQueue requestQueue;
	private static Context requestQueueContext;

	/**
	 * The method name each subclass fixes in its constructor, such as "sendLocation" or "endTrip".
	 */
	private final String serviceMethod;

	//---------------------------------------------------------------------------------------------
	DELocationRequest(String serviceMethod)
	{
		this.serviceMethod = serviceMethod;
	}

	//---------------------------------------------------------------------------------------------
	void post(Context context, JSONObject parameters, final DEVolleyCallback callback) throws Exception
	{
		// The token is read once per post and captured by getHeaders below.
		final String jwt = DEUserPreferences.getString(context, DEConnectionManager.PREF_JWT);
		JSONObject body = new JSONObject();
		// For example, a send yields
		// {"serviceClass":"geoLocationService","serviceMethod":"sendLocation","parameters":{…}}.
		body.put("serviceClass", "geoLocationService");
		body.put("serviceMethod", serviceMethod);
		body.put("parameters", parameters);
		// One queue for the application.
		if (requestQueue == null || requestQueueContext != context.getApplicationContext())
		{
			// The old queue is stopped before it is replaced, so its dispatcher threads do not
			// keep running next to the new ones.
			if (requestQueue != null)
			{
				requestQueue.stop();
			}
			requestQueueContext = context.getApplicationContext();
			// Responses are cached on disk in a "volley" folder under the app's cache directory,
			// and HurlStack makes the HTTP calls.
			requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		requestQueue.add(new JsonObjectRequest(DEConnectionManager.getAddress(SERVICE_ADDRESS), body,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject json)
					{
						try
						{
							// Only a "status" of exactly "OK" counts as success; any other status
							// reads the "error" object, and if that key is absent getJSONObject
							// throws, the exception is printed and the callback is not called.
							DEServiceResponse response = "OK".equals(json.optString("status"))
									? new DEServiceResponse(true)
									: new DEServiceResponse(new DEServiceError(json.getJSONObject("error")));
							callback.onRequestResponse(response, json);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						try
						{
							// Network and HTTP failures are passed on as the VolleyError itself.
							callback.onRequestError(error);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				})
		{
			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> headers = new HashMap<>();
				// The Authorization header is sent only when a token is stored.
				if (!jwt.isEmpty())
				{
					headers.put("Authorization", "Bearer " + jwt);
				}
				return headers;
			}
		});
	}
}
