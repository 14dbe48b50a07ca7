/*
 * Represents one person record loaded from and saved to JSON, together with a profile image. load
 * fills the fields, builds a DEImage keyed by a media id and a prefix taken from the kinship name,
 * and stores any inline thumbnail. putInImageView first tries the stored thumbnail, starts a
 * download from thumbnailURL when none exists, and meanwhile shows a default avatar chosen by role
 * and gender. save writes the fields back, including the image's media id.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DEDataMaintain  {

	// atributos...
	private final String			genderMale = "M";
	/**
	 * Gender is written to JSON as these letters; load maps "M" to Male and any other value, "F"
	 * included, to Female.
	 */
	private final String			genderFemale = "F";
	private Integer 				id = 0;
	private String 					name = "";
	private String 					kinshipName = "";
	private Boolean 				isResponsible = false;
	private DEImage 				image = new DEImage();
	private Gender					gender = Gender.Male;
	private String 					thumbnailURL = "";
	/**
	 * Read from JSON by load and written back by save; an absent key loads as false.
	 */
	private boolean					mustUpdate = false;

	/**
	 * Used only to decode the default avatar resources.
	 */
	private final Context 			context;

	public DEDataMaintain(Context context) {

		super();
		this.context = context;

	}


	@Override
	public String toString() {
		return name;
	}


	public boolean mustUpdate() {
		return mustUpdate;
	}


	// json...
	public final void load(JSONObject object) throws Exception {

		// org.json getters throw on a missing key, so id, name, isResponsible and gender are
		// required.
		setId(object.getInt("id"));
		setName(object.getString("name"));
		setResponsible(object.getBoolean("isResponsible"));
		setGender( object.getString("gender").equals(genderMale) ? Gender.Male : Gender.Female );
		mustUpdate = object.has("mustUpdate") ? object.getBoolean("mustUpdate") : false;

		// kinshipName is read only for responsible entries; otherwise the previous value, empty by
		// default, is kept.
		if (isResponsible) {
			setKinshipName(object.getString("kinshipName"));
		}

		thumbnailURL = object.has("thumbnailURL") ? object.getString("thumbnailURL") : "";

		// Each load installs a new DEImage in place of the previous one.
		image = new DEImage();

		// Without idMedia the person's id doubles as the media id: id 42 and no idMedia gives
		// media id 42.
		image.setIdMedia( object.has("idMedia") ? object.getInt("idMedia") : id );

		// The prefix is "dados_" plus the kinship name, or "dados_profissional" when that name is
		// empty; kinship "X" gives "dados_X".
		image.setPrefix( "dados_" + ( getKinshipName().isEmpty() ? "profissional" : getKinshipName() ) );
		// An inline thumbnail is stored only when the key is present and its string is non-empty.
		if ( object.has("thumbnailBytes") && !object.getString("thumbnailBytes").isEmpty() ) {
			image.setImage(object.getString("thumbnailBytes"));
			image.saveImageThumbnail();
		}

	}

	// UI...

	public void putInImageView(ImageView userImageView) {

		// Requires the view's context to be an Activity; any other context type makes this cast
		// throw ClassCastException.
		Activity activity = (Activity) userImageView.getContext();

		// The SD lookup and download run only while the status is UNKNOWN and a URL exists; the
		// status becomes EXCECUTING before the request starts, so a later call does not start a
		// second download.
		if (image.getServiceStatus() == DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty()) {
			image.thumbnailFromSD();
			if (!image.hasBitmap()) {
				DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet(activity, image, thumbnailURL);
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				serviceCaller.setTag(this);
				serviceCaller.doExecute();
			}
		}

		// Until a bitmap exists, a default avatar chosen by role and gender is shown. It is set over
		// the image's own bitmap, so a running download still lands in this image, with its media id
		// and prefix.
		if (!image.hasBitmap()) {
			if (isResponsible()) {
				if (getGender().equals(Gender.Male)) {
					this.image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_pai));
				}
				else {
					this.image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_mae));
				}
			}
			else {
				if (getGender().equals(Gender.Male)) {
					this.image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menino));
				}
				else {
					this.image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menina));
				}
			}

			// Marking COMPLETED makes later calls skip the lookup above, which runs only while the
			// status is UNKNOWN.
			if (this.image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
				image.setServiceStatus(DEServiceStatus.COMPLETED);
			}

		}

		// Shows the rounded form of whatever bitmap the image holds at this moment, be it the
		// stored thumbnail or the default avatar.
		userImageView.setImageBitmap(image.getRoundedShapeBitmapImage());

	}

	/**
	 * kinshipName is written even when empty, and idMedia comes from the image, so a save followed
	 * by a load keeps the same media id; thumbnail bytes are not written.
	 */
	public final JSONObject save() throws Exception {

		JSONObject json = new JSONObject();

		json.put("id", getId());
		json.put("name", getName());
		json.put("isResponsible", this.isResponsible());
		json.put("kinshipName", this.getKinshipName());
		json.put("gender", getGender().equals(Gender.Male) ? genderMale : genderFemale);
		json.put("idMedia",  image.getIdMedia() );
		json.put("thumbnailURL", thumbnailURL);
		json.put("mustUpdate", mustUpdate);

		return json;
	}

	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getKinshipName() {
		return kinshipName;
	}

	public final void setKinshipName(String kinshipName) {
		this.kinshipName = kinshipName;
	}

	public final DEImage getImage() {
		return image;
	}


	public final void setImage(DEImage image) {
		this.image = image;
	}


	public final Boolean isResponsible() {
		return isResponsible;
	}


	public final void setResponsible(Boolean isResponsible) {
		this.isResponsible = isResponsible;
	}


	public final Gender getGender() {
		return gender;
	}

	public final void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Has two values only, and save turns them into "M" or "F".
	 */
	public enum Gender {
		Male,
		Female
	}

}
