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
 * The author of a post. It is read from the author keys of a post, or from the same keys in
 * "authorData", and written back into a post by saveToPost().
 */
public class DEPostAuthor {

	private int idAuthor;
	private String name = "";
	private String role = "";
	private String gender = "";
	private String thumbnailURL = "";
	private final DEImage image = new DEImage();

	public void loadFromPost(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idAuthor = jsafe.getInt("idAuthor");
		name = jsafe.getString("authorName");
		role = jsafe.getString("authorRole");
		gender = jsafe.getString("authorGender");
		thumbnailURL = jsafe.getString("authorThumbnailURL");
	}

	public void saveToPost(JSONObject data) throws Exception
	{
		data.put("idAuthor", idAuthor);
		data.put("authorName", name);
		data.put("authorRole", role);
		data.put("authorGender", gender);
		data.put("authorThumbnailURL", thumbnailURL);
	}

	/**
	 * Shows the cached photo, else starts one download and shows the avatar of the role until it
	 * ends.
	 */
	public void putImageInView(ImageView view)
	{
		if(image.getServiceStatus()==DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty())
		{
			image.setPrefix("authorMedia");
			image.setIdMedia(idAuthor);
			if(!image.loadFromSD(120))
			{
				DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet((Activity)view.getContext(), image, thumbnailURL);
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				service.doExecute();
			}
		}

		if(image.hasBitmap())
		{
			view.setImageBitmap(image.getRoundedShapeBitmapImage());
		}
		else
		{
			int avatar;
			if(role.equals("responsible"))
				avatar = gender.equals("M") ? R.drawable.avatar_pai : R.drawable.avatar_mae;
			else
				avatar = gender.equals("M") ? R.drawable.avatar_professor : R.drawable.avatar_professora;
			view.setImageBitmap(new DEImage(BitmapFactory.decodeResource(view.getResources(), avatar)).getRoundedShapeBitmapImage());
		}
	}

	public int getIdAuthor() {
		return idAuthor;
	}

	public String getName() {
		return name;
	}
}
