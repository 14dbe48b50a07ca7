/*
 * Sends a refusal for one student and one event to the "responsible" service's
 * confirmEventParticipation operation. DECalendarConfirm uses the same operation, and this class
 * differs only in sending isConfirmed as false. idStudent and idEvent must be set through the
 * setters before the request is built.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DECalendarDecline extends DEServiceCaller
{
	
	/**
	 * Non-ok until onServiceFinished stores the real response, so getResponse does not return
	 * null.
	 */
	private DEServiceResponse   response = new DEServiceResponse(false);
	private Integer             idStudent;
	private Integer             idEvent;

    public DECalendarDecline(Activity activity)
    {
    	super(activity, "responsible", "confirmEventParticipation");
    }
    
    
    public DECalendarDecline(ServiceCallback callback, Activity activity)
    {
    	super(callback, activity, "responsible", "confirmEventParticipation");
    }

	@Override
	public JSONObject getInputServiceParameter() throws Exception 
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		// Reads the fields directly, and org.json leaves an unset id out of the JSON.
		inputData.put("idStudent"   , idStudent);
		inputData.put("idEvent"     , idEvent);
		inputData.put("isConfirmed" , false);
		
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
