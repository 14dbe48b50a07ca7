/*
 * Builds and sends a "createPost" request to the timeline service at a fixed address of its own.
 * The post is marked as executing a create when the caller is constructed. The request sends its
 * timeline id, the post type and its content JSON. On an OK reply the post takes the server's
 * timestamp, page index and id, becomes editable, and is marked completed with no pending
 * operation.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostOperation;

import org.json.JSONObject;

/**
 * Creates a text post on a timeline. The post is marked as a create operation, executing, at
 * construction, so the UI can show it as pending.
 */
public class DEPostRecorder extends DEServiceCaller {

	private final DEPost post;
	/**
	 * Package-visible. The constructor sets it to POST_TEXT and nothing shown here changes it.
	 */
	int postType;
	public final static int POST_TEXT = 1;

	public DEPostRecorder(Activity activity, DEPost post) {
		super(activity, "timelineService", "createPost");
		this.post = post;
		this.postType = POST_TEXT;
		this.post.setOperation(DEPostOperation.OPERATION_CREATE);
		this.post.setServiceStatus(DEServiceStatus.EXCECUTING);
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
		data.put("idTimeline", post.getIdTimeline());
		data.put("idPostType", this.postType);
		data.put("contentJSON", post.getContentJSON());
		json.put("data", data);

		return json;
	}

	@Override
	public void onServiceFinished(DEServiceResponse serviceResponse,
								  JSONObject responseJSON) throws Exception {
		// On failure the post keeps its executing status and its create operation, so it still
		// reads as pending.
		if (serviceResponse.isResponseOk()) {
			JSONSafe data = new JSONSafe(responseJSON.getJSONObject("data"));
			post.setTimestamp(data.getTimestamp("timestamp"));
			post.setPageIndex(data.getString("pageIndex"));
			post.setIdPost(data.getInt("idPost"));
			// A post just created through this call is marked editable.
			post.setCanEdit(true);
			post.setServiceStatus(DEServiceStatus.COMPLETED);
			post.setOperation(DEPostOperation.OPERATION_NONE);
		}
	}

	public DEPost getPost() {
		return post;
	}
	
	

}
