/*
 * Holds one post-type filter choice. load reads the id and translation key through JSONSafe, and
 * save writes only those two keys. isSelected is local selection state that is never loaded or
 * saved, and it starts false.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONObject;

public class DEPostTypeFilter {
	
	private int idPostType;
	private String translationKey;
	private boolean isSelected = false;
	
	public final void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idPostType = jsafe.getInt("idPostType");
		translationKey = jsafe.getString("translationKey");
	}
	
	public final JSONObject save() throws Exception
	{
		JSONObject data = new JSONObject();
		data.put("idPostType", idPostType);
		data.put("translationKey", translationKey);
		
		return data;
	}
	
	public int getIdPostType() {
		return idPostType;
	}
	
	public String getTranslationKey() {
		return translationKey;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setIdPostType(int idPostType) {
		this.idPostType = idPostType;
	}
}
