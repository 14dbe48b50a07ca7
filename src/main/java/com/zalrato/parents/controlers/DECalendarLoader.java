/*
 * Fetches calendar events for the range set by setFromDate and setToDate through the "responsible"
 * service's getCalendar operation. The caller sets both dates, runs the call, then reads the
 * result from getEvents, which also carries the service response.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DECalendarEvents;

import org.json.JSONObject;

/**
 * Loads calendar events for a specific date range for all user's students
 *
 */
public class DECalendarLoader extends DEServiceCaller
{
	/**
	 * Created once and filled by each finished call, so callers keep the same reference across
	 * runs.
	 */
	private final DECalendarEvents events = new DECalendarEvents();
	private DEDate                 fromDate;
	private DEDate                 toDate;
	
    public DECalendarLoader(Activity activity)
    {
    	super(activity, "responsible", "getCalendar");
    }
    
	@Override
	public JSONObject getInputServiceParameter() throws Exception 
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		// Both dates must be set before the request is built, because a null date throws here.
		inputData.put("fromDate"    , this.fromDate.toString());
		inputData.put("toDate"      , this.toDate.toString());
		
		return inputData; 
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception 
	{
		// Set before the ok check, so a failed call is still visible through getEvents.
		events.setServiceResponse(response);
		
		if (response.isResponseOk())
		{
			events.load(fullResponse.getJSONArray("data"));
		}
	}


	public final DEDate getFromDate() 
	{
		return fromDate;
	}

	public final void setFromDate(DEDate fromDate) 
	{
		this.fromDate = fromDate;
	}

	public final DEDate getToDate() 
	{
		return toDate;
	}

	public final void setToDate(DEDate toDate) 
	{
		this.toDate = toDate;
	}

	public final DECalendarEvents getEvents() 
	{
		return events;
	}


}
