/*
 * A timeline read from JSON, or built by fromPost from a DEPost's timeline fields, that can draw
 * its picture into an ImageView. putTimelineImageInView first tries the picture cached under its
 * media id. It starts a download only while the image's status is UNKNOWN, and until a bitmap is
 * present it shows a drawable chosen by ownerType and ownerGender. isSelected is set by neither
 * load nor fromPost and starts false.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import org.json.JSONObject;

/**
 * A timeline the parent follows or can publish to. The selection state is local and is used as a
 * feed filter.
 */
public class DETimeline {

	private int idTimeline;
	private String description = "";
	private String ownerType = "";
	private String ownerGender = "";
	private String thumbnailURL = "";
	private int idMediaContent;
	private boolean isSelected = false;
	private final DEImage image = new DEImage();

	public final void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idTimeline = jsafe.getInt("idTimeline");
		description = jsafe.getString("description");
		ownerType = jsafe.getString("ownerType");
		ownerGender = jsafe.getString("ownerGender");
		thumbnailURL = jsafe.getString("thumbnailURL");
		idMediaContent = jsafe.getInt("idMediaContent");
	}

	/**
	 * Builds the timeline of a post whose timeline is not in the followed list.
	 */
	public static DETimeline fromPost(DEPost post)
	{
		DETimeline timeline = new DETimeline();
		timeline.idTimeline = post.getIdTimeline();
		timeline.description = post.getTimelineName();
		timeline.ownerType = post.getTimelineOwner();
		timeline.ownerGender = post.getTimelineOwnerGender();
		timeline.thumbnailURL = post.getTimelineThumbnailURL();
		// The media id comes from the post as a string; a non-numeric or empty value makes
		// parseInt throw NumberFormatException out of fromPost.
		timeline.idMediaContent = Integer.parseInt(post.getTimelineIdMediaContent());
		return timeline;
	}

	/**
	 * Shows the cached picture, else starts one download and shows the avatar of the owner type
	 * until it ends.
	 */
	public void putTimelineImageInView(ImageView view)
	{
		// With an empty thumbnailURL nothing is fetched and the drawable is used; once the status
		// has left UNKNOWN, later calls skip this block.
		if(image.getServiceStatus()==DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty())
		{
			image.setPrefix("timelineMedia");
			image.setIdMedia(idMediaContent);
			// When loadFromSD reports success the bitmap comes from the cache and no request is
			// made.
			if(!image.loadFromSD(120))
			{
				DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet((Activity)view.getContext(), image, thumbnailURL);
				// The status is set before doExecute, so a redraw while the request runs fails the
				// UNKNOWN check and does not start a second request.
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				service.doExecute();
			}
		}

		// On the call that starts a download there is usually no bitmap yet, so the drawable is
		// shown; a later redraw shows the rounded picture once the image holds one.
		if(image.hasBitmap())
		{
			view.setImageBitmap(image.getRoundedShapeBitmapImage());
		}
		else
		{
			int avatar;
			// School and class get icons; student and responsible get a drawable chosen by whether
			// gender is "M"; any other owner type, empty included, falls to the default pair.
			switch(ownerType)
			{
				case "school": avatar = R.drawable.ic_school_action_black; break;
				case "class": avatar = R.drawable.ic_class_action_black; break;
				case "student": avatar = ownerGender.equals("M") ? R.drawable.avatar_menino : R.drawable.avatar_menina; break;
				case "responsible": avatar = ownerGender.equals("M") ? R.drawable.avatar_pai : R.drawable.avatar_mae; break;
				default: avatar = ownerGender.equals("M") ? R.drawable.avatar_professor : R.drawable.avatar_professora; break;
			}
			view.setImageBitmap(new DEImage(BitmapFactory.decodeResource(view.getResources(), avatar)).getRoundedShapeBitmapImage());
		}
	}

	public int getIdTimeline() {
		return idTimeline;
	}

	public String getDescription() {
		return description;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
