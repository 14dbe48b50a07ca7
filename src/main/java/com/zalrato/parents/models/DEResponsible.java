/*
 * Holds one responsible person's data (name, gender, kinship, confirmation, comments, phones,
 * emails, a photo and grouped custom fields) and converts it to and from JSON. load fills the
 * object from a JSON object, and save builds a JSON object back; custom fields are written only
 * when at least one field has parents access "edit". putInImageView shows the photo. It first
 * calls the image's thumbnailFromSD, then starts a URL download if no bitmap results, and
 * meanwhile sets a gender-based default avatar. The image's service status is the state these
 * steps share between calls.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEResponsible {
	
	// Fields ----------------------------------------------------------------------------------------------------------------------------------------------
	public static final String GENDER_FEMALE = "F";
	public static final String GENDER_MALE = "M";
	/**
	 * Only stored and returned through getServiceResponse and setServiceResponse; load and save
	 * never touch it.
	 */
	private DEServiceResponse response = null;
	private String name = "";
	private String comments = "";
	private String gender = "";
	private Boolean isConfirmed = false;
	private String kinshipName = "";
	private ArrayList<DETelephone> telephoneList = new ArrayList<DETelephone>();
	private ArrayList<DEEmail> emailList = new ArrayList<DEEmail>();
	/**
	 * Starts as an empty DEImage, so putInImageView can read its status before any load.
	 * putInImageView uses it without a null check, while save falls back to defaults when it is
	 * null.
	 */
	private DEImage image = new DEImage();
	/**
	 * An empty URL means putInImageView never starts a download and goes straight to the default
	 * avatar.
	 */
	private String mediaURL = "";
	/**
	 * Read from isResponsibleMasterDataEditionAllowed and false when that key is absent.
	 */
	private boolean maintainEnabled = false;
	/**
	 * Final, so load clears and refills it instead of replacing it, and lists obtained from
	 * getCustomFieldGroups stay current.
	 */
	private final ArrayList<DECustomFieldGroup> customFieldGroups = new ArrayList<DECustomFieldGroup>();
	
	// Methods ---------------------------------------------------------------------------------------------------------------------------------------------
	
	public DEResponsible() {
	}
	
	public DEResponsible(String name) {
		this.name = name;
	}
	
	public DEResponsible(String name, String kinshipName) {
		this.name = name;
		this.kinshipName = kinshipName;
	}
	
	public String getComments() {
		return comments;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public String toString() {
		return name;
	}
	
	public boolean isMaintainEnabled() {
		return maintainEnabled;
	}
	
	public ArrayList<DECustomFieldGroup> getCustomFieldGroups() {
		return customFieldGroups;
	}
	/**
	 * name, gender, isConfirmed, kinshipName, telephones and emails are required, and getString or
	 * getJSONArray throws on a missing key. A failure partway leaves the fields already set in
	 * place. Optional keys fall back to empty strings or false.
	 */
	public final void load(JSONObject jObject) throws Exception {

		this.setName(jObject.getString("name"));
		this.setGender(jObject.getString("gender"));
		this.setConfirmed(jObject.getBoolean("isConfirmed"));
		this.setKinshipName(jObject.getString("kinshipName"));
		this.setComments(jObject.has("comments") ? jObject.getString("comments") : "");
		this.mediaURL = jObject.has("mediaURL") ? jObject.getString("mediaURL") : "";

		// When idMedia is absent, the image keeps whatever id it had before.
		if (jObject.has("idMedia"))
			this.image.setIdMedia(jObject.getInt("idMedia"));

		this.maintainEnabled = jObject.has("isResponsibleMasterDataEditionAllowed") ? jObject.getBoolean("isResponsibleMasterDataEditionAllowed") : false;

		// Cleared first so loading the same object twice does not duplicate numbers; each array
		// element's string form becomes one DETelephone.
		this.telephoneList.clear();
		JSONArray telephones = jObject.getJSONArray("telephones");
		if (telephones != null)
			for (int i = 0; i < telephones.length(); i++)
				this.addTelephone(new DETelephone(telephones.get(i).toString()));

		this.emailList.clear();
		JSONArray emails = jObject.getJSONArray("emails");
		if (emails != null)
			for (int i = 0; i < emails.length(); i++)
				this.addEmail(new DEEmail(emails.get(i).toString()));

		this.customFieldGroups.clear();
		// The key may be missing or JSON null, and either case leaves the list empty. Group
		// visibility flags default to true when absent, but each group's fields array and every
		// field key are required.
		if (jObject.has("customFields") && !jObject.isNull("customFields")) {
			JSONArray arrayCustomFieldGroups = jObject.getJSONArray("customFields");
			for (int j = 0; j < arrayCustomFieldGroups.length(); j++) {
				DECustomFieldGroup customFieldGroup = new DECustomFieldGroup();
				JSONObject groupObj = arrayCustomFieldGroups.getJSONObject(j);
				customFieldGroup.setName(groupObj.getString("groupName"));
				customFieldGroup.setSortField(groupObj.getInt("sortField"));
				customFieldGroup.setIdGroup(groupObj.getString("idGroup"));
				customFieldGroup.setVisibleToSchool(groupObj.has("visibleToSchool") ? groupObj.getBoolean("visibleToSchool") : true);
				customFieldGroup.setVisibleToParents(groupObj.has("visibleToParents") ? groupObj.getBoolean("visibleToParents") : true);
				JSONArray fields = groupObj.getJSONArray("fields");
				for (int i = 0; i < fields.length(); i++) {
					DECustomField field = new DECustomField();
					JSONObject fieldObj = fields.getJSONObject(i);
					field.setDescription(fieldObj.getString("description"));
					field.setValue(fieldObj.getString("value"));
					field.setAccessParents(fieldObj.getString("accessParents"));
					field.setAccessSchool(fieldObj.getString("accessSchool"));
					field.setSortField(fieldObj.getInt("sortField"));
					field.setIdField(fieldObj.getString("idField"));
					customFieldGroup.getFields().add(field);
				}
				this.customFieldGroups.add(customFieldGroup);
			}
		}

	}
	
	/**
	 * Writes the same keys load reads, plus mimeType. A null image gives mimeType "image/jpeg" and
	 * idMedia 0.
	 */
	public final JSONObject save() throws Exception {
		
		JSONObject jObject = new JSONObject();
		jObject.put("name", this.getName());
		jObject.put("gender", this.getGender());
		jObject.put("isConfirmed", this.isConfirmed);
		jObject.put("kinshipName", this.getKinshipName());
		jObject.put("mimeType", this.getImage() == null ? "image/jpeg" : this.getImage().getMimeType());
		jObject.put("comments", this.getComments());
		jObject.put("mediaURL", this.mediaURL);

		if (this.image != null)
			jObject.put("idMedia", this.image.getIdMedia());
		else
			jObject.put("idMedia", 0);
		
		JSONArray telephones = new JSONArray();
		// Phones and emails are written as plain strings, the form load reads back through each
		// element's toString.
		for (int i = 0; i < this.getTelephoneList().size(); i++)
			telephones.put(this.getTelephoneList().get(i).getTelephoneNumber());
		jObject.put("telephones", telephones);

		JSONArray emails = new JSONArray();
		for (int i = 0; i < this.getEmailList().size(); i++)
			emails.put(this.getEmailList().get(i).getEmailAddress());
		jObject.put("emails", emails);
		// With two groups whose fields all have accessParents "view", no customFields key is
		// written. If a single field is "edit", every group and every field is written, including
		// read-only ones.
		if (hasEditableCustomField()) {
			JSONArray groupFields = new JSONArray();
			for (final DECustomFieldGroup group : customFieldGroups){
				JSONObject jObjectGr = new JSONObject();
				JSONArray fields = new JSONArray();
				jObjectGr.put("groupName",  group.getName());
				jObjectGr.put("idGroup", group.getIdGroup());
				jObjectGr.put("sortField", group.getSortField());
				jObjectGr.put("visibleToSchool",  group.isVisibleToSchool());
				jObjectGr.put("visibleToParents",  group.isVisibleToParents());
				for (final DECustomField field : group.getFields()) {
					JSONObject jObjectFld = new JSONObject();
					jObjectFld.put("description", field.getDescription());
					jObjectFld.put("value", field.getValue());
					jObjectFld.put("accessParents", field.getAccessParents());
					jObjectFld.put("accessSchool", field.getAccessSchool());
					jObjectFld.put("idField", field.getIdField());
					jObjectFld.put("sortField", field.getSortField());
					fields.put(jObjectFld);
				}
				jObjectGr.put("fields", fields);
				groupFields.put(jObjectGr);
			}
			jObject.put("customFields", groupFields);
		}

		return jObject;
	}
	
	/**
	 * Returns true at the first field whose accessParents equals "edit" exactly, case-sensitive.
	 * It returns false for no groups or for groups with no fields.
	 */
	private boolean hasEditableCustomField() {
		for (final DECustomFieldGroup group : customFieldGroups) {
			for (final DECustomField field : group.getFields()) {
				if (field.getAccessParents().equals("edit"))
					return true;
			}
		}
		return false;
	}

	public final DEServiceResponse getServiceResponse() {
		return this.response;
	}

	public final void setServiceResponse(DEServiceResponse value) {
		this.response = value;
	}
	
	public final String getName() {
		return this.name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final String getGender() {
		return this.gender;
	}
	
	/**
	 * Exact match with "M". The default empty gender is neither male nor female, so putInImageView
	 * shows the female-default avatar for it.
	 */
	public final Boolean isMale() {
		return this.getGender().equals(GENDER_MALE);
	}

	public final Boolean isFemale() {
		return this.getGender().equals(GENDER_FEMALE);
	}
	
	public final void setGender(String value) {
		this.gender = value;
	}

	public final void setGenderMale() {
		this.setGender(GENDER_MALE);
	}

	public final void setGenderFemale() {
		this.setGender(GENDER_FEMALE);
	}
	
	public final Boolean isConfirmed() {
		return this.isConfirmed;
	}

	public final void setConfirmed(Boolean value) {
		this.isConfirmed = value;
	}

	public final String getKinshipName() {
		return this.kinshipName;
	}
		
	public final void setKinshipName(String value) {
		this.kinshipName = value;
    }

	public final ArrayList<DETelephone> getTelephoneList() {
		return this.telephoneList;
	}
	
	public final void addTelephone(DETelephone telephone) {
		this.telephoneList.add(telephone);
	}
	
	public final void setTelephoneList(ArrayList<DETelephone> telephones) {
		this.telephoneList = telephones;
	}
	
	public final ArrayList<DEEmail> getEmailList() {
		return this.emailList;
	}
	
	public final void addEmail(DEEmail email) {
		this.emailList.add(email);
	}
	
	public final void setEmailList(ArrayList<DEEmail> emails) {
		this.emailList = emails;
	}

	public final DEImage getImage() {
		return this.image;
	}
	
	public final void setImage(DEImage value) {
    	this.image = value;
    }

	/**
	 * The view's context must be an Activity, or the cast fails. Repeated calls are expected, for
	 * example on each view bind, and the status checks stop them from starting a second download.
	 */
	public void putInImageView(ImageView imageView) {
		Activity activity = (Activity) imageView.getContext();
		// The fetch is attempted only while the status is UNKNOWN. Once it is EXCECUTING or
		// COMPLETED, later calls skip straight to showing whatever bitmap exists.
		if ((image.getServiceStatus() == DEServiceStatus.UNKNOWN)&&(!mediaURL.isEmpty())) {
			image.thumbnailFromSD();
			if (!image.hasBitmap()) {
				DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, image, mediaURL);
				// Set before doExecute so a call arriving while the download runs does not start
				// another.
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				// Tags the request with this responsible so the service's result can be tied back
				// to it.
				service.setTag(this);
				service.doExecute();
			}
		}
		if (!image.hasBitmap()){
			// No photo available: fall back to a default avatar
			Bitmap bitmap ;
			if (this.isMale()) 
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_pai);
			else
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_mae);
			// The default avatar is set over the image's own bitmap, so the view always gets a
			// bitmap to round and a running download still lands in this image.
			image.setBitmapImage(bitmap);
			// A running download keeps EXCECUTING. Otherwise COMPLETED records that the avatar is
			// final, so later calls do not retry the fetch.
			if (image.getServiceStatus() != DEServiceStatus.EXCECUTING){
				image.setServiceStatus(DEServiceStatus.COMPLETED);
			}
		}
		// Rounds whichever bitmap the image now holds: the thumbnail, a finished download or the
		// default avatar.
		imageView.setImageBitmap(image.getRoundedShapeBitmapImage());		
	}

	public String getMediaURL() {
		return mediaURL;
	}
}
