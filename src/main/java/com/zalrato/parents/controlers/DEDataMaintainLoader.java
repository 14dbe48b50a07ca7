/*
 * Loads the data maintain list from the "responsible" service's getDataMaintainList operation and
 * asks for thumbnail URLs. The list object is built in the constructor from the activity and
 * handed out by getDataMaintainList. Every reply stores its response on the list, and only an ok
 * reply parses the data array into it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEDataMaintainList;

import org.json.JSONObject;

public class DEDataMaintainLoader extends DEServiceCaller
{
	private final DEDataMaintainList dataMaintainList;

	public DEDataMaintainLoader(Activity activity) {
		super(activity, "responsible", "getDataMaintainList");
		this.dataMaintainList = new DEDataMaintainList(activity);
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception
	{
		JSONObject inputData = new JSONObject();

		inputData.put("registerCode", this.getRegisterCode());
		inputData.put("withThumbnailURL", true);

		return inputData;
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception 
	{
		this.dataMaintainList.setServiceResponse(response);

		if (response.isResponseOk())
		{
			this.dataMaintainList.load(fullResponse.getJSONArray("data"));
		}
	}


	public final DEDataMaintainList getDataMaintainList() 
	{
		return dataMaintainList;
	}
}
