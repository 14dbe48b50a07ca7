/*
 * Sends the summary frequency given at construction, with the register code, to the classroom
 * service's setSummaryFrequency operation at the address from getServiceAddress. The value cannot
 * change after construction. The reply is not stored, so callers cannot read the outcome from this
 * object.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEClassroomSummaryFrequencyRecorder extends DEServiceCaller 
{
	private int summaryFrequency; 

	public DEClassroomSummaryFrequencyRecorder(Activity activity, int summaryFrequency) 
	{
		super(activity, "classroomService", "setSummaryFrequency");
		this.summaryFrequency = summaryFrequency;
	}

	@Override
	protected String getServiceAddress() 
	{
		return "https://school-backend.example/services/classroom/classroomService.php";
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode",     this.getRegisterCode());
		inputData.put("summaryFrequency", summaryFrequency);

		return inputData;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception
	{
		if (response.isResponseOk())
		{
		}
	}

}
