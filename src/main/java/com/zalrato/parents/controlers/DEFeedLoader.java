/*
 * Builds a feed request from paging anchors, a search term, a date, the holder's post type filter
 * and its selected timelines, then feeds the reply back into the same timeline holder. The
 * constructor marks the holder as loading at once, before any request is sent. A successful reply
 * resets that status to 0 and passes the posts on with a mode that depends on the anchors. The
 * holder is the shared state here: both the request parameters and the results flow through it.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class communicates with the server and updates the parent timeline
 * with new information
 */
public class DEFeedLoader extends DEServiceCaller {

    /**
     * Model that hold the data loaded from the server
     */
    private final DETimelineHolder timelineHolder;

    /**
     * When loading older information from the server, should post loaded from the
     * server be added before or after this post
     */
    private final DEPost beforePost;

    /**
     * When loading newer information from the server, should post loaded from the
     * server be added before or after this post
     */
    private final DEPost afterPost;

    /**
     * When loading information from a specific date
     */
    private final DEDate postDate;

    /**
     * Optional; sent only when non-null and non-empty.
     */
    private final String searchTerm;

    public DEFeedLoader(Activity activity, DETimelineHolder timelineHolder, DEPost beforePost,
                        DEPost afterPost, String searchTerm, DEDate postDate) {

        // The timeline service has its own endpoint, supplied by getServiceAddress below.
        super(activity, "timelineService", "getFeed");

        // Status is 2 when loading posts before an anchor and 1 for any other load; a failed reply
        // does not reset it here.
        if (beforePost != null) {
            timelineHolder.setLoadStatus(2);
        } else {
            timelineHolder.setLoadStatus(1);
        }

        this.searchTerm = searchTerm;
        this.timelineHolder = timelineHolder;
        this.beforePost = beforePost;
        this.afterPost = afterPost;
        this.postDate = postDate;

        multipleThreadsEnabled = true;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        inputPar.put("registerCode", getRegisterCode());

        JSONObject data = new JSONObject();
        // Each key is added only when its value is present, so an unfiltered first load sends just
        // the timeline filter, if any, inside an otherwise empty data object.
        if (beforePost != null) {
            data.put("beforePageIndex", beforePost.getPageIndex());
        }

        if (afterPost != null) {
            data.put("afterPageIndex", afterPost.getPageIndex());
        }

        if (searchTerm != null && !searchTerm.isEmpty()) {
            data.put("searchTerm", searchTerm);
        }

        JSONArray postTypeFilter = timelineHolder.getFeedPostTypeFilter();
        if (postTypeFilter != null) {
            data.put("postTypeFilter", postTypeFilter);
        }

        if (postDate != null) {
            // The date is sent in its toString form.
            data.put("postDate", postDate.toString());
        }

        addTimelinesFilter(data);

        inputPar.put("data", data);

        return inputPar;
    }

    /**
     * Adds "timelineFilter" as an array of the selected timeline ids in selection order; with no
     * timeline selected the key is left out rather than sent empty.
     */
    private void addTimelinesFilter(JSONObject data) throws JSONException {
        ArrayList<DETimeline> selectedTimelines = timelineHolder.getSelectedTimelines();
        if (selectedTimelines.size() > 0) {
            JSONArray filterTimelines = new JSONArray();
            for (DETimeline timeline : selectedTimelines) {
                filterTimelines.put(timeline.getIdTimeline());
            }
            data.put("timelineFilter", filterTimelines);
        }
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {

        if (response.isResponseOk()) {

            int appendMode;

            // The mode follows the anchors: neither gives 0, beforePost gives 1 even when
            // afterPost is also set, and afterPost alone gives 2. For example, a load with only
            // beforePost set yields 1.
            if (beforePost == null && afterPost == null) {
                appendMode = 0;
            } else if (beforePost != null) {
                appendMode = 1;
            } else {
                appendMode = 2;
            }

            timelineHolder.setLoadStatus(0);

            // A successful reply without "data" still clears the status but loads nothing.
            if (fullResponse.has("data")) {
                timelineHolder.loadFeed(fullResponse.getJSONArray("data"), appendMode);
            }

        }
    }

    /**
     * Overrides the address the base class would use, so this call goes to the timeline service
     * script.
     */
    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/timeline/timelineService.php";
    }
}
