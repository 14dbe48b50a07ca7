/*
 * Loads the timelines that the responsible user can publish to, from the
 * "getTimelinesResponsibleCanPublish" operation, and asks for author data as well. On an OK reply,
 * the holder given at construction receives the timelinesToPublish array, and its self author is
 * loaded from authorData. A failed reply leaves the holder unchanged.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONObject;

public class DEPublishTimelinesLoader extends DEServiceCaller {
	private final DETimelineHolder timelineHolder;
	
	public DEPublishTimelinesLoader(Activity activity, DETimelineHolder timelineHolder) {
		super(activity, "timelineService", "getTimelinesResponsibleCanPublish");
		this.timelineHolder = timelineHolder;
	}

	
	@Override
	protected String getServiceAddress() {
		return "https://timeline-service.example/services/timeline/timelineService.php";
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception {

		JSONObject json = new JSONObject();
		json.put("registerCode", getRegisterCode());
		
		JSONObject data = new JSONObject();
		// Asks for author data, which is read into the holder's self author when the reply
		// arrives.
		data.put("withAuthorData", true);
		json.put("data", data);
			
		return json;
	}
	


	@Override
	public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
		if (serviceResponse.isResponseOk()) {			
			JSONObject data = responseJSON.getJSONObject("data");
			// getJSONArray and getJSONObject throw when a key is absent. If timelinesToPublish is
			// missing, the author is not loaded either.
			this.timelineHolder.loadPublishTimelines(data.getJSONArray("timelinesToPublish"));
			this.timelineHolder.getSelfAuthor().loadFromPost(data.getJSONObject("authorData"));
		}
	}
	
	
	
}
