/*
 * Tells the calendar service that one calendar event has been read, posting its id inside a nested
 * data object to the confirmRead operation at the address from getServiceAddress. On success it
 * clears the new flag on the same DECalendarEvent2 instance the caller passed in. The response is
 * kept for getResponse.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECalendarEvent2;

import org.json.JSONObject;

public class DECalendarConfirmRead extends DEServiceCaller
{

	private final DECalendarEvent2  event;
	private DEServiceResponse       response = new DEServiceResponse(false);
	
    public DECalendarConfirmRead(Activity activity, DECalendarEvent2 event)
    {
    	super(activity, "calendarService", "confirmRead");
    	this.event = event;
    }
    
    public DECalendarConfirmRead(ServiceCallback callback, Activity activity, DECalendarEvent2 event)
    {
    	super(callback, activity, "calendarService", "confirmRead");
    	this.event = event;
    }

	@Override
	public JSONObject getInputServiceParameter() throws Exception 
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		
		JSONObject data = new JSONObject();
		data.put("idCalendarEvent", this.event.getIdEvent());
		inputData.put("data", data);
		
		return inputData; 
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception 
	{
		this.response = response;
		// A failed call leaves the event flagged as new.
		if (response.isResponseOk())
		{
			this.event.setNew(false);
		}
	}

	@Override
	protected String getServiceAddress() {
		return "https://school-backend.example/services/calendar/calendarService.php";
	}	
	
	public final DEServiceResponse getResponse() 
	{
		return response;
	}
}
