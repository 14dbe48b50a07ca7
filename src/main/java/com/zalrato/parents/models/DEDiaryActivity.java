package com.zalrato.parents.models;

import org.json.JSONObject;

/**
 * One activity of a diary group: its name and value, and whether the responsible fills it in. The
 * value read from the server is kept so a change can be told apart.
 */
public class DEDiaryActivity {

	private Integer idActivity = 0;
	private String name = "";
	private String value = "";
	private String loadedValue = "";
	private boolean filledByResponsible = false;

	public DEDiaryActivity() {
		super();
	}

	public void load(JSONObject jsonObject) throws Exception {
		idActivity = jsonObject.optInt("idActivity");
		name = jsonObject.getString("activityName");
		value = jsonObject.optString("value");
		loadedValue = value;
		filledByResponsible = jsonObject.optBoolean("isFilledByResponsible");
	}

	public JSONObject save() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("idActivity", idActivity);
		jsonObject.put("activityName", name);
		jsonObject.put("value", value);
		jsonObject.put("isFilledByResponsible", filledByResponsible);
		return jsonObject;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isFilledByResponsible() {
		return filledByResponsible;
	}

	public boolean isValueChanged() {
		return !value.equals(loadedValue);
	}

}
