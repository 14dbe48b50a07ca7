/*
 * Requests the calendar from the "responsible" service's getCalendar operation using a fixed date
 * span. On success it parses the returned data array and replaces what the local database holds. A
 * failed call leaves the database as it was.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DECalendarEvents;

import org.json.JSONObject;

/**
 * Load all student's calendar events and store them in the local database
 *
 */
public class DECalendarEventsLoader extends DEServiceCaller
{
	// Start date and end date
	private final String DATE_FROM = "20000101";
	private final String DATE_TO   = "99991231";

	public DECalendarEventsLoader(Activity activity)
    {
    	super(activity, "responsible", "getCalendar");
    }
    
	@Override
	public JSONObject getInputServiceParameter() throws Exception
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		// The span is the same on every call, so the caller never chooses a range.
		inputData.put("fromDate"    , DATE_FROM);
		inputData.put("toDate"      , DATE_TO);
		
		return inputData;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception
	{
		if (response.isResponseOk())
		{
			DECalendarEvents events = new DECalendarEvents();
			events.load(fullResponse.getJSONArray("data"));
			DEDatabaseParents dataBase = new DEDatabaseParents(activity);
			// Clearing before writing makes the stored events match this response rather than
			// adding to older ones.
			dataBase.doResetEvents();
			dataBase.setEvents(events);
		}
	}
}
