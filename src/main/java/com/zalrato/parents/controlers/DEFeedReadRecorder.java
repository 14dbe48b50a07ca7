/*
 * Marks posts as read by sending the feed id of every post the timeline holder currently holds to
 * "setPostsAsRead". The list is gathered from the holder when the request is built, so posts added
 * before the call are included; the reply is ignored.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class communicates with the server saving the specified posts as viewed
 * by the user
 */
public class DEFeedReadRecorder extends DEServiceCaller {

    /**
     * Model that hold the data loaded from the server
     */
    private final DETimelineHolder timelineHolder;

    public DEFeedReadRecorder(Activity activity, DETimelineHolder timelineHolder) {

        super(activity, "timelineService", "setPostsAsRead");

        this.timelineHolder = timelineHolder;
    }

    @Override
    protected String getServiceAddress() {
        return "https://app-backend.example/services/timeline/timelineService.php";
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject inputPar = new JSONObject();

        // Reads the register code straight from the user preferences for this activity rather than
        // through the inherited getter.
        inputPar.put("registerCode", DEUserPreferences.getRegisterCode(activity));

        JSONObject data = new JSONObject();
        JSONArray feeds = new JSONArray();
        // The holder's list can mix types; only DEPost entries contribute ids, in list order, and
        // a list with no posts sends an empty "feeds" array.
        for (Object item : timelineHolder.getPosts()) {
            if (item instanceof DEPost) {
                DEPost post = (DEPost) item;
                feeds.put(post.getIdFeed());
            }
        }

        data.put("feeds", feeds);
        inputPar.put("data", data);

        return inputPar;
    }

    /**
     * No reply handling: whether the server stored the read marks is not checked.
     */
    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject fullResponse) throws Exception {

    }
}
