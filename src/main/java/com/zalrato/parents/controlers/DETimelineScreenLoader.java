/*
 * Fetches the timeline screen's initial data from the timeline service's "getInitialScreenData"
 * operation and loads it into a shared DETimelineHolder. The holder's load status is set to 1 at
 * construction. It returns to 0 only after a successful reply is fully loaded, so a failed or
 * throwing call leaves it at 1.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DETimelineScreenLoader extends DEServiceCaller {

    private final DETimelineHolder timelineHolder;

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject result = new JSONObject();
        result.put("registerCode", getRegisterCode());
        JSONArray feedTypes = timelineHolder.getFeedPostTypeFilter();
        // The type filter is sent only when the holder has one; a null filter leaves the key out
        // of the request.
        if (feedTypes != null)
            result.put("postTypeFilter", feedTypes);
        return result;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
        if (response.isResponseOk()) {
            // Every key read below must be present. A missing one throws partway, leaving the
            // earlier sections loaded and the status still at 1.
            JSONObject jData = data.getJSONObject("data");

            timelineHolder.loadFollowedTimelines(jData.getJSONArray("followedTimelines"));
            timelineHolder.loadPublishTimelines(jData.getJSONArray("timelinesCanPublish"));
            timelineHolder.loadFeed(jData.getJSONArray("posts"), 0);
            timelineHolder.getSelfAuthor().loadFromPost(jData.getJSONObject("authorData"));
            timelineHolder.loadPostFilters(jData.getJSONArray("postTypesForFilter"));
            timelineHolder.setLoadStatus(0);
        }
    }

    @Override
    protected String getServiceAddress() {
        return "https://gateway.example/services/timeline/timelineService.php";
    }

    public DETimelineScreenLoader(Activity activity, DETimelineHolder timelineHolder) {
        super(activity, "timelineService", "getInitialScreenData");
        this.timelineHolder = timelineHolder;
        timelineHolder.setLoadStatus(1);
    }
}
