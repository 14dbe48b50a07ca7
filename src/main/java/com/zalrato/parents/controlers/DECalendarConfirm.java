/*
 * Asks the "responsible" service's confirmEventParticipation operation to confirm one student's
 * attendance at one event, always sending isConfirmed as true. The caller sets idStudent and
 * idEvent before the request is built, then reads the outcome from getResponse.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DECalendarConfirm extends DEServiceCaller
{
	/**
	 * Starts as a non-ok response so getResponse does not return null before the call finishes.
	 * onServiceFinished replaces it whatever the outcome.
	 */
	private DEServiceResponse   response = new DEServiceResponse(false);
	private Integer             idStudent;
	private Integer             idEvent;

    public DECalendarConfirm(Activity activity)
    {
    	super(activity, "responsible", "confirmEventParticipation");
    }
    
    
    public DECalendarConfirm(ServiceCallback callback, Activity activity)
    {
    	super(callback, activity, "responsible", "confirmEventParticipation");
    }

    @Override
	public JSONObject getInputServiceParameter() throws Exception 
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		// If an id was never set, org.json drops that key instead of sending null.
		inputData.put("idStudent"   , this.getIdStudent());
		inputData.put("idEvent"     , this.getIdEvent());
		inputData.put("isConfirmed" , true);
		
		return inputData; 
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception 
	{
		this.response = response;
	}
	
	public final DEServiceResponse getResponse() 
	{
		return response;
	}


	public final Integer getIdStudent() 
	{
		return idStudent;
	}


	public final void setIdStudent(Integer idStudent) 
	{
		this.idStudent = idStudent;
	}


	public final Integer getIdEvent() 
	{
		return idEvent;
	}


	public final void setIdEvent(Integer idEvent)
	{
		this.idEvent = idEvent;
	}
	
}
