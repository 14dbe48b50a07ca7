/*
 * Holds one student record, fills it from server JSON and writes it back as JSON. There are four
 * loaders for different payloads: load reads the full record, loadDiary a shorter record plus
 * diary, loadForList list rows, and loadReportCard list rows plus report card groups. Most loaders
 * overwrite scalar fields, clear and rebuild lists, and point the shared DEImage at a media id
 * before reading its cached copy with loadFromSD(120). save and saveDiary build the outgoing JSON.
 * putInImageView uses the same DEImage to show a cached thumbnail, start a download, or fall back
 * to an avatar chosen by gender.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.models.DEPicker.DEKinshipTypes;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEStudent {

    /**
     * The constants are only used by the two gender setters. The loaders and isMale compare
     * against the literal "M", so a changed constant would no longer match them.
     */
    private final String GENDER_MALE = "M";
    private final String GENDER_FEMALE = "F";

    /**
     * Every field except contactEmergency starts non-null, so getters and save work before any
     * loader runs. diary and image are created once here, and later loads fill these same
     * instances in place.
     */
    public DEStudent() {
        this.idStudent = 0;
        this.idReference = 0;
        this.name = "";
        this.gender = "";
        this.isConfirmed = false;
        this.healthPlanName = "";
        this.healthPlanNumber = "";
        this.comment = "";
        this.thumbnailURL = "";
        this.mediaURL = "";
        this.diary = new DEDiary();
        this.contactEmergency = null;
        this.birthStr = "";
        this.birthday = new DEDate();
        this.alergyList = new ArrayList<DEAlergy>();
        this.responsibleList = new ArrayList<DEResponsible>();
        this.pickerList = new ArrayList<DEPicker>();
        this.reportCardGroups = new ArrayList<DEReportCardGroup>();
        this.newPickerList = new ArrayList<com.zalrato.common.models.DEPicker>();
        this.kinshipTypes = new ArrayList<DEKinshipTypes>();
        this.image = new DEImage();
        this.maintainEnabled = false;
        this.customFieldGroups = new ArrayList<DECustomFieldGroup>();
        this.serviceResponse = new DEServiceResponse(true);
    }

    /**
     * Calls this() first so the lists, diary and image exist before id and name are set.
     */
    public DEStudent(Integer idStudent, String name) {
        this();
        this.idStudent = idStudent;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Reads a narrower record than load and leaves confirmation, responsibles, allergies, pickers,
     * kinship types and custom fields untouched. Unlike load, it requires idMedia: getInt throws
     * JSONException when the key is missing. Fields are assigned as they are read, so a missing
     * key midway leaves the object partly updated.
     */
    public final void loadDiary(JSONObject jsonObject) throws Exception {
        this.idStudent = jsonObject.getInt("idStudent");
        this.name = jsonObject.getString("name");
        this.birthStr = jsonObject.getString("birth");
        this.birthday = new DEDate(this.birthStr);
        // Any value other than exactly "M" becomes female. For example, "m", "X" or "" all store
        // "F".
        if (jsonObject.getString("gender").equals("M"))
            this.setGenderMale();
        else
            this.setGenderFemale();
        this.comment = jsonObject.getString("comments");
        this.healthPlanNumber = jsonObject.getString("healthPlanNumber");
        this.healthPlanName = jsonObject.getString("healthPlanName");
        // A missing key gives an empty string, which putInImageView treats as having no remote
        // thumbnail.
        this.thumbnailURL = (jsonObject.has("thumbnailURL")) ? jsonObject.getString("thumbnailURL") : "";
        this.mediaURL = (jsonObject.has("mediaURL")) ? jsonObject.getString("mediaURL") : "";

        // Prefix and media id must be set before loadFromSD, so the cache lookup uses this
        // student's media.
        this.image.setPrefix("studentMedia");
        int idMidia = jsonObject.getInt("idMedia");
        this.image.setIdMedia(idMidia);
        this.image.loadFromSD(120);

        // Without a diary key, the diary keeps whatever an earlier load put in it, because the
        // field is final and is never replaced.
        if (jsonObject.has("diary")) {
            JSONObject jsonDiary = jsonObject.getJSONObject("diary");
            this.diary.load(jsonDiary);
        }
    }

    /**
     * Set only by load, from isResponsibleMasterDataEditionAllowed, and false when that key is
     * absent.
     */
    public boolean isMaintainEnabled() {
        return this.maintainEnabled;
    }
    
    /**
     * Returns the live list. load clears and refills this same instance, so callers holding it see
     * the new groups.
     */
    public ArrayList<DECustomFieldGroup> getCustomFieldGroups() {
    	return this.customFieldGroups;
    }

    /**
     * Full load. Keys read with get* are required and throw JSONException when absent, and each
     * field is assigned as soon as it is read. name, birth, gender, comments, the health plan
     * keys, isConfirmed and the responsibles, alergies, pickers and kinshipTypes arrays are all
     * mandatory.
     */
    public final void load(JSONObject jsonObject) throws Exception {
        this.setIdStudent(jsonObject.getInt("idStudent"));
        this.setName(jsonObject.getString("name"));
        this.birthStr = jsonObject.getString("birth");
        this.birthday = new DEDate(this.birthStr);
        if (jsonObject.getString("gender").equals("M"))
            this.setGenderMale();
        else
            this.setGenderFemale();
        this.setComment(jsonObject.getString("comments"));
        this.setHealthPlanNumber(jsonObject.getString("healthPlanNumber"));
        this.setHealthPlanName(jsonObject.getString("healthPlanName"));
        this.setConfirmed(jsonObject.getBoolean("isConfirmed"));

        // Cleared before parsing so that loading the same student twice does not duplicate
        // entries.
        this.responsibleList.clear();
        JSONArray arrayResponsible = jsonObject.getJSONArray("responsibles");
        for (int i = 0; i < arrayResponsible.length(); i++) {
            JSONObject objRep = arrayResponsible.getJSONObject(i);
            String name = objRep.getString("name");
            String kinShip = objRep.getString("kinshipName");
            this.addResponsible(new DEResponsible(name, kinShip));
        }

        this.maintainEnabled = jsonObject.has("isResponsibleMasterDataEditionAllowed") ? jsonObject.getBoolean("isResponsibleMasterDataEditionAllowed") : false;

        this.alergyList.clear();
        JSONArray arrayAlergies = jsonObject.getJSONArray("alergies");
        for (int i = 0; i < arrayAlergies.length(); i++) {
            // Each element is turned into its toString form, so numbers or objects in the array
            // are stored as their text.
            this.addAlergy(new DEAlergy(arrayAlergies.get(i).toString()));
        }

        this.pickerList.clear();
        JSONArray arrayPickers = jsonObject.getJSONArray("pickers");
        for (int i = 0; i < arrayPickers.length(); i++) {
            this.addPicker(new DEPicker(arrayPickers.get(i).toString()));
        }

        // Built in a local list and assigned only after every entry parses. The same instance is
        // then given to each new picker, so the student and its pickers share one list.
        ArrayList<DEKinshipTypes> kinshipTypes = new ArrayList<DEKinshipTypes>();
        JSONArray arrayKinshipTypes = jsonObject.getJSONArray("kinshipTypes");
        for (int i = 0; i < arrayKinshipTypes.length(); i++) {
            JSONObject kinshipType = arrayKinshipTypes.getJSONObject(i);
            DEKinshipTypes type = new DEKinshipTypes();
            type.setIdKinshipType(kinshipType.getInt("idKinshipType"));
            type.setKinshipType(kinshipType.getString("type"));
            kinshipTypes.add(type);
        }
        this.kinshipTypes = kinshipTypes;

        // newPickerList is cleared only when the key is present. If it is absent, the previous
        // pickers stay and save will still write them.
        if (jsonObject.has("newPickers")) {
            this.newPickerList.clear();
            JSONArray arrayNewPickers = jsonObject.getJSONArray("newPickers");
            for (int i = 0; i < arrayNewPickers.length(); i++) {
                JSONObject pickerObj = arrayNewPickers.getJSONObject(i);
                com.zalrato.common.models.DEPicker picker = new com.zalrato.common.models.DEPicker();

                picker.setIdPicker(pickerObj.getInt("idPicker"));
                picker.setName(pickerObj.getString("name"));
                picker.setDocument(pickerObj.getString("document"));
                // The server's fileName is kept as the picker's media URL. save does not write
                // this value back; it sends fileName only from the picker's image upload data.
                picker.setMediaURL(pickerObj.getString("fileName"));
                picker.setIdMediaContent(pickerObj.getInt("FK_idMediaContent"));
                picker.setObservation(pickerObj.getString("observation"));
                picker.setKinshipTypes(kinshipTypes);
                picker.setKinshipType(pickerObj.getInt("FK_idKinshipType"));

                this.addNewPicker(picker);
            }
        }

        // The image is repointed only when idMedia is present. Otherwise the previously loaded
        // image remains.
        if (jsonObject.has("idMedia")) {
            this.image.setPrefix("studentMedia");
            int idMidia = jsonObject.getInt("idMedia");
            this.image.setIdMedia(idMidia);
            this.image.loadFromSD(120);
        }

        this.thumbnailURL = (jsonObject.has("thumbnailURL")) ? jsonObject.getString("thumbnailURL") : "";
        this.mediaURL = (jsonObject.has("mediaURL")) ? jsonObject.getString("mediaURL") : "";
        
        // Cleared unconditionally, so a missing or JSON null customFields empties the groups. save
        // then omits customFields altogether.
        this.customFieldGroups.clear();
        if (jsonObject.has("customFields") && !jsonObject.isNull("customFields")) {
        	JSONArray arrayCustomFieldsGroups = jsonObject.getJSONArray("customFields");
            for (int i = 0; i < arrayCustomFieldsGroups.length(); i++) {
                DECustomFieldGroup customFieldGroup = new DECustomFieldGroup();
                JSONObject objCustomFieldGroup = arrayCustomFieldsGroups.getJSONObject(i);
                customFieldGroup.setName(objCustomFieldGroup.getString("groupName"));
                customFieldGroup.setSortField(objCustomFieldGroup.getInt("sortField"));
                customFieldGroup.setIdGroup(objCustomFieldGroup.getString("idGroup"));
                // Both visibility flags default to true when the group does not carry them.
                customFieldGroup.setVisibleToSchool((objCustomFieldGroup.has("visibleToSchool")) ? objCustomFieldGroup.getBoolean("visibleToSchool") : true);
                customFieldGroup.setVisibleToParents((objCustomFieldGroup.has("visibleToParents")) ? objCustomFieldGroup.getBoolean("visibleToParents") : true); 
            	JSONArray arrayCustomFields = objCustomFieldGroup.getJSONArray("fields");
            	for (int j = 0; j < arrayCustomFields.length(); j++) {
            		DECustomField customField = new DECustomField();
                    JSONObject objCustomField = arrayCustomFields.getJSONObject(j);
                    customField.setDescription(objCustomField.getString("description"));
                    customField.setValue(objCustomField.getString("value"));
                    customField.setAccessParents(objCustomField.getString("accessParents"));
                    customField.setAccessSchool(objCustomField.getString("accessSchool"));
                    customField.setSortField(objCustomField.getInt("sortField"));
                    customField.setIdField(objCustomField.getString("idField"));
                    customFieldGroup.getFields().add(customField);
            	}
            	this.customFieldGroups.add(customFieldGroup);
            }
        }
    }

    /**
     * birthStr is empty after the default constructor and is set by load, loadDiary and
     * setBirthday. For example, a payload with "birth": "" gives false.
     */
    public boolean hasBirthDay() {
        return (this.birthStr != null && !this.birthStr.isEmpty());
    }

    /**
     * Builds the regular save payload and adds the diary's own JSON under diary.
     */
    public final JSONObject saveDiary() throws Exception {
        JSONObject json = save();
        json.put("diary", this.diary.save());
        return json;
    }

    /**
     * Produces the outgoing record. It writes the same key names load reads for the scalar fields,
     * allergies and responsibles, but pickers come from newPickerList rather than pickerList.
     */
    public final JSONObject save() throws Exception {
        JSONObject jsonSave = new JSONObject();

        jsonSave.put("idStudent", this.getIdStudent());
        jsonSave.put("name", this.getName());
        jsonSave.put("gender", this.getGender());
        // Uses DEDate's toString, so the birth text sent is whatever that class formats, not the
        // original birthStr.
        jsonSave.put("birth", this.getBirthday().toString());
        jsonSave.put("isConfirmed", this.isConfirmed());
        jsonSave.put("comments", this.getComment());
        jsonSave.put("healthPlanName", this.getHealthPlanName());
        jsonSave.put("healthPlanNumber", this.getHealthPlanNumber());
        // mimeType falls back to image/jpeg and idMedia to 0 only when the image reference has
        // been set to null.
        jsonSave.put("mimeType", (this.getImage() == null) ? "image/jpeg" : this.getImage().getMimeType());
        jsonSave.put("idMedia", (this.image != null) ? this.image.getIdMedia() : 0);
        jsonSave.put("thumbnailURL", this.thumbnailURL);
        jsonSave.put("mediaURL", this.mediaURL);

        JSONArray arrayAlergies = new JSONArray();
        for (int i = 0; i < this.getAlergyList().size(); i++) {
            arrayAlergies.put(this.getAlergyList().get(i).getName());
        }
        jsonSave.put("alergies", arrayAlergies);

        // The strings loaded into pickerList are never written. Only the picker objects in
        // newPickerList are sent under pickers.
        JSONArray arrayPickers = new JSONArray();
        for (com.zalrato.common.models.DEPicker dePicker : this.newPickerList) {
            // getImageUpload must return a non-null object for every picker, because its keys are
            // checked directly.
            JSONObject imageUpload = dePicker.getImageUpload();
            JSONObject picker = new JSONObject();
            picker.put("idPicker", dePicker.getIdPicker());
            picker.put("name", dePicker.getName());
            picker.put("FK_idMediaContent", dePicker.getIdMediaContent());
            picker.put("isActive", dePicker.getIsActive());
            picker.put("document", dePicker.getDocument());
            picker.put("observation", dePicker.getObservation());
            picker.put("FK_idKinshipType", dePicker.getKinshipType());
            // The upload fields are copied only when present, so a picker without a new image is
            // sent without filePath, mimeType or fileName.
            if (imageUpload.has("filePath"))
            	picker.put("filePath", imageUpload.getString("filePath"));
            if (imageUpload.has("mimeType"))
            	picker.put("mimeType", imageUpload.getString("mimeType"));
            if (imageUpload.has("originalFileName"))
            	picker.put("fileName", imageUpload.getString("originalFileName"));
            arrayPickers.put(picker);
        }
        jsonSave.put("pickers", arrayPickers);

        // Each responsible is written with name and kinshipName, the same shape load reads back.
        JSONArray arrayResponsibles = new JSONArray();
        for (int i = 0; i < this.getResponsibleList().size(); i++) {
        	JSONObject responsible = new JSONObject();
        	responsible.put("name", this.getResponsibleList().get(i).getName());
        	responsible.put("kinshipName", this.getResponsibleList().get(i).getKinshipName());
            arrayResponsibles.put(responsible);
        }
        jsonSave.put("responsibles", arrayResponsibles);

        // When at least one field is parent-editable, every group and every field is sent,
        // including read-only ones. When none is editable, the key is left out entirely.
        if (this.hasEditableCustomField()) {
        	JSONArray jsonCustomFieldGroups = new JSONArray();
        	for (DECustomFieldGroup customFieldGroup : this.customFieldGroups) {
        		JSONObject jsonCustomFieldGroup = new JSONObject();
            	JSONArray jsonCustomFields = new JSONArray();
            	jsonCustomFieldGroup.put("groupName", customFieldGroup.getName());
            	jsonCustomFieldGroup.put("idGroup", customFieldGroup.getIdGroup());
            	jsonCustomFieldGroup.put("sortField", customFieldGroup.getSortField());
            	jsonCustomFieldGroup.put("visibleToSchool", customFieldGroup.isVisibleToSchool());
            	jsonCustomFieldGroup.put("visibleToParents", customFieldGroup.isVisibleToParents());
            	for (DECustomField customField : customFieldGroup.getFields()) {
            		JSONObject jsonCustomField = new JSONObject();
            		jsonCustomField.put("description", customField.getDescription());
            		jsonCustomField.put("value", customField.getValue());
            		jsonCustomField.put("accessParents", customField.getAccessParents());
            		jsonCustomField.put("accessSchool", customField.getAccessSchool());
            		jsonCustomField.put("idField", customField.getIdField());
            		jsonCustomField.put("sortField", customField.getSortField());
            		jsonCustomFields.put(jsonCustomField);
            	}
            	jsonCustomFieldGroup.put("fields", jsonCustomFields);
            	jsonCustomFieldGroups.put(jsonCustomFieldGroup);
        	}
        	jsonSave.put("customFields", jsonCustomFieldGroups);
        }

        return jsonSave;
    }
    
    /**
     * Returns true at the first field whose accessParents is exactly "edit" (case-sensitive). For
     * example, fields with "view" and "Edit" give false. Every field's accessParents must be
     * non-null.
     */
    private boolean hasEditableCustomField() {
    	for (DECustomFieldGroup customFieldGroup : this.customFieldGroups) {
    		for (DECustomField customField : customFieldGroup.getFields()) {
    			if (customField.getAccessParents().equals("edit")) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    private Integer idStudent;
    /**
     * Set only by loadForList from idReference, and 0 when that key is absent.
     */
    private int idReference;
    private String name;
    private String gender;
    private Boolean isConfirmed;
    private String healthPlanName;
    private String healthPlanNumber;
    private String comment;
    private String thumbnailURL;
    private String mediaURL;
    /**
     * Final: loaders and saveDiary always work on the instance created in the constructor.
     */
    final private DEDiary diary;
    /**
     * Starts null, and no loader sets it; only setContactEmergency does.
     */
    private DEResponsible contactEmergency;
    /**
     * Kept in step with birthday by the loaders and setBirthday; hasBirthDay checks this text
     * rather than the date.
     */
    private String birthStr;
    private DEDate birthday;
    private ArrayList<DEAlergy> alergyList;
    private ArrayList<DEResponsible> responsibleList;
    /**
     * Filled from the pickers array as plain strings, and read by nothing in save.
     */
    private ArrayList<DEPicker> pickerList;
    private final ArrayList<DEReportCardGroup> reportCardGroups;
    /**
     * Picker objects parsed from newPickers. This list is the source of the pickers array that
     * save writes.
     */
    private ArrayList<com.zalrato.common.models.DEPicker> newPickerList;
    private ArrayList<DEKinshipTypes> kinshipTypes;
    /**
     * Shared by every loader and by putInImageView. Its service status decides whether a download
     * is started.
     */
    private DEImage image;
    private DEServiceResponse serviceResponse;
    private boolean maintainEnabled;
    private final ArrayList<DECustomFieldGroup> customFieldGroups;

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    public final Integer getIdStudent() {
        return this.idStudent;
    }

    public final void setIdStudent(Integer idStudent) {
        this.idStudent = idStudent;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getGender() {
        return this.gender;
    }

    /**
     * Throws if gender is null. loadForList stores gender verbatim, so a value other than "M" or
     * "F" makes both isMale and isFemale false.
     */
    public final Boolean isMale() {
        return this.getGender().equals("M");
    }

    public final Boolean isFemale() {
        return this.getGender().equals("F");
    }

    public final void setGenderMale() {
        this.gender = this.GENDER_MALE;
    }

    public final void setGenderFemale() {
        this.gender = this.GENDER_FEMALE;
    }

    public final Boolean isConfirmed() {
        return this.isConfirmed;
    }

    public final void setConfirmed(Boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public final String getHealthPlanName() {
        return this.healthPlanName;
    }

    public final void setHealthPlanName(String healthPlanName) {
        this.healthPlanName = healthPlanName;
    }

    public final String getHealthPlanNumber() {
        return this.healthPlanNumber;
    }

    public final void setHealthPlanNumber(String healthPlanNumber) {
        this.healthPlanNumber = healthPlanNumber;
    }

    public final DEDate getBirthday() {
        return this.birthday;
    }

    /**
     * Also refreshes birthStr, so hasBirthDay reflects the new date. Passing null throws when
     * toString is called.
     */
    public final void setBirthday(DEDate birthday) {
        this.birthday = birthday;
        this.birthStr = this.birthday.toString();
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final DEResponsible getContactEmergency() {
        return this.contactEmergency;
    }

    public final void setContactEmergency(DEResponsible contactEmergency) {
        this.contactEmergency = contactEmergency;
    }

    public final ArrayList<DEAlergy> getAlergyList() {
        return this.alergyList;
    }

    public final void addAlergy(DEAlergy alergy) {
        this.alergyList.add(alergy);
    }

    /**
     * The given list becomes the one that load later clears and refills.
     */
    public final void setAlergyList(ArrayList<DEAlergy> alergyList) {
        this.alergyList = alergyList;
    }

    public final ArrayList<DEResponsible> getResponsibleList() {
        return this.responsibleList;
    }

    public final void addResponsible(DEResponsible responsible) {
        this.responsibleList.add(responsible);
    }

    public final void setResponsibleList(ArrayList<DEResponsible> responsibleList) {
        this.responsibleList = responsibleList;
    }

    public final ArrayList<DEPicker> getPickerList() {
        return this.pickerList;
    }

    public final void addPicker(DEPicker picker) {
        this.pickerList.add(picker);
    }

    public final ArrayList<com.zalrato.common.models.DEPicker> getNewPickerList() {
        return this.newPickerList;
    }

    public final void addNewPicker(com.zalrato.common.models.DEPicker picker) {
        this.newPickerList.add(picker);
    }

    public final void setPickerList(ArrayList<DEPicker> pickerList) {
        this.pickerList = pickerList;
    }

    public final DEImage getImage() {
        return this.image;
    }

    public final void setImage(DEImage image) {
        this.image = image;
    }

    public String getThumbnailURL() {
        return this.thumbnailURL;
    }

    public DEDiary getDiary() {
        return diary;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * Reads only what a list row needs. thumbnailURL is required here, unlike in load, and gender
     * is stored as received without mapping to M or F.
     */
    public void loadForList(JSONObject jsonObject) throws JSONException { //using when listing students
        this.name = jsonObject.getString("name");
        this.thumbnailURL = jsonObject.getString("thumbnailURL");
        this.gender = jsonObject.getString("gender");
        this.idReference = (jsonObject.has("idReference")) ? jsonObject.getInt("idReference") : 0;

        if (jsonObject.has("idMedia")) {
            this.image.setPrefix("studentMedia");
            int idMidia = jsonObject.getInt("idMedia");
            this.image.setIdMedia(idMidia);
            this.image.loadFromSD(120);
        }
    }

    /**
     * Fills the list fields first, then rebuilds the report card groups from the required groups
     * array. The group list is final, so it is cleared and refilled rather than replaced.
     */
    public void loadReportCard(JSONObject jsonObject) throws Exception {
        this.loadForList(jsonObject);

        this.reportCardGroups.clear();
        JSONArray jsonArray = jsonObject.getJSONArray("groups");
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject jobj = jsonArray.getJSONObject(i);
            DEReportCardGroup group = new DEReportCardGroup();
            group.load(jobj);
            this.reportCardGroups.add(group);
        }
    }

    public ArrayList<DEReportCardGroup> getReportCardGroups() {
        return reportCardGroups;
    }

    /**
     * The view's context must be an Activity, or the cast throws. A download starts at most once
     * per image: it happens only while the status is UNKNOWN, and the status then moves to
     * EXCECUTING or COMPLETED. A null thumbnailURL, which loadForList can store, makes isEmpty
     * throw.
     */
    public void putInImageView(ImageView imvAvatar) {
        Activity activity = (Activity) imvAvatar.getContext();

        if (this.image.getServiceStatus() == DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty()) {
            // Tries the cached thumbnail first, so the network is used only when nothing is on
            // storage.
            this.image.thumbnailFromSD();
            if (!this.image.hasBitmap()) {
                DEServiceCallerURLImageGet serviceCallerURLImageGet = new DEServiceCallerURLImageGet(activity, this.image, this.thumbnailURL);
                // The status is marked EXCECUTING before the call starts, so a repeated call while
                // the download runs does not start a second one. The caller is tagged with this
                // student.
                this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
                serviceCallerURLImageGet.setTag(this);
                serviceCallerURLImageGet.doExecute();
            }
        }
        // Falls back to a bundled avatar: the first drawable for gender "M", the second for
        // anything else, including "F" or unmapped values.
        if (!this.image.hasBitmap()) {
            if (this.gender.equals("M"))
                this.image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menino));
            else
                this.image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_menina));
            // COMPLETED is set only when no download is pending. This stops later calls from
            // retrying, while leaving a running download's status untouched.
            if (this.image.getServiceStatus() != DEServiceStatus.EXCECUTING)
                this.image.setServiceStatus(DEServiceStatus.COMPLETED);
        }

        // Always shows the rounded form of whichever bitmap the image holds at this point.
        imvAvatar.setImageBitmap(this.image.getRoundedShapeBitmapImage());
    }

    public int getIdReference() {
        return this.idReference;
    }

    /**
     * load clears and refills whichever list was set here. Note that save iterates this list.
     */
    public void setNewPickerList(ArrayList<com.zalrato.common.models.DEPicker> newPickerList) {
        this.newPickerList = newPickerList;
    }

    public ArrayList<DEKinshipTypes> getKinshipTypes() {
        return kinshipTypes;
    }

    /**
     * load replaces this field with a freshly parsed list, so a list set here lasts only until the
     * next load.
     */
    public void setKinshipTypes(ArrayList<DEKinshipTypes> kinshipTypes) {
        this.kinshipTypes = kinshipTypes;
    }
}
