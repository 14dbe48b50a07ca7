/*
 * Sends a participation answer for one calendar destination to the calendar service's
 * confirmParticipation operation. The answer comes from the destination's current confirm status,
 * which the caller sets before running the call. The same destination object is then updated in
 * place when the reply arrives, and the raw response is kept for getResponse.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DECalendarDestination;

import org.json.JSONObject;

public class DECalendarConfirmer extends DEServiceCaller
{
	/**
	 * Shared with the caller: it is read when the request is built and written back in
	 * onServiceFinished.
	 */
	private final DECalendarDestination destination;
	private DEServiceResponse           response = new DEServiceResponse(false);

	
    public DECalendarConfirmer(Activity activity, DECalendarDestination destination)
    {
    	super(activity, "calendarService", "confirmParticipation");
    	this.destination = destination;
    }
    
    public DECalendarConfirmer(ServiceCallback callback, Activity activity, DECalendarDestination destination)
    {
    	super(callback, activity, "calendarService", "confirmParticipation");
    	this.destination = destination;
    }

	@Override
	protected String getServiceAddress() {
		return "https://school-backend.example/services/calendar/calendarService.php";
	}	
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception 
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		
		JSONObject data = new JSONObject();
		data.put("idReferenceDestination", this.destination.getIdReference());
		data.put("idCalendarEvent",        this.destination.getIdEvent());
		// isConfirmed is true for PENDING_CONFIRM or CONFIRMED and false for any other status, so
		// a destination set to DECLINED sends false.
		data.put("isConfirmed",            destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.PENDING_CONFIRM ||
				                           destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED);
		
		inputData.put("data", data);
		
		return inputData; 
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception 
	{
		// Only on success do PENDING_CONFIRM and CONFIRMED, the statuses sent as a confirmation,
		// become CONFIRMED. Every other status becomes DECLINED. The status is left unchanged on
		// failure.
		if (response.isResponseOk())
		{
			if (destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.PENDING_CONFIRM ||
			    destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.CONFIRMED)
			{
				destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.CONFIRMED);
			}
			else
			{
				destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.DECLINED);
			}
		}
		
		// Stored after the status update, whether or not the call succeeded.
		this.response = response;
	}
	
	public final DEServiceResponse getResponse() 
	{
		return response;
	}


}
