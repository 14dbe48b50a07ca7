/*
 * Deletes a timeline post through the "deletePost" operation of the timeline service. On an OK
 * reply it removes the same post from the timeline holder's post list. The post is marked as
 * executing a remove when the caller is constructed. A null post is tolerated: nothing is marked,
 * and an empty data object is sent.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostOperation;
import com.zalrato.parents.models.DETimelineHolder;

import org.json.JSONObject;

public class DEPostRemover extends DEServiceCaller {

	private final DEPost post;
	private final DETimelineHolder timelineHolder;

	public DEPostRemover(Activity activity, DETimelineHolder timelineHolder, DEPost post) {
		super(activity, "timelineService", "deletePost");
		this.timelineHolder = timelineHolder;
		this.post = post;
		// With a null post, no status or operation is set.
		if (this.post != null) {
			this.post.setServiceStatus(DEServiceStatus.EXCECUTING);
			this.post.setOperation(DEPostOperation.OPERATION_REMOVE);
		}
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
		// Without a post, "data" is sent as an empty object with no idPost.
		if (post!=null)
			data.put("idPost", post.getIdPost());
		json.put("data", data);

		return json;
	}

	@Override
	public void onServiceFinished(DEServiceResponse serviceResponse,
								  JSONObject responseJSON) throws Exception {
		if (serviceResponse.isResponseOk()) {
			// List.remove matches by equals, so the holder's list must contain this post or one
			// equal to it. On a failed reply the post stays in the list, still marked as being
			// removed.
			this.timelineHolder.getPosts().remove(post);
		}
	}

	public DEPost getPost() {
		return post;
	}

}
