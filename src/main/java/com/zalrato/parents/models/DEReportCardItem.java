package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report card row. isExtended is required, while isNew, isBigger and isRed default to false
 * when absent.
 */
public class DEReportCardItem {
	
	
	String name;
	 String value;
	 Boolean isRed;
	 Boolean isBigger;
	 boolean isNew;
	 boolean isFirstItem = false;
	 boolean isExtended;
	 
	 public void load(JSONObject data) throws JSONException
	 {
		 name = data.getString("name");
		 value = data.getString("value");
		 isExtended= data.getBoolean("isExtended");
		 isNew = data.has("isNew")? data.getBoolean("isNew"):false;
		 isBigger = data.has("isBigger")? data.getBoolean("isBigger"):false;
		 isRed = data.has("isRed")? data.getBoolean("isRed"):false;
	 }

	/**
	 * @return the isFirstItem
	 */
	public boolean isFirstItem() {
		return isFirstItem;
	}

	/**
	 * @param isFirstItem the isFirstItem to set
	 */
	public void setFirstItem(boolean isFirstItem) {
		this.isFirstItem = isFirstItem;
	}

	/**
	 * @return the isExtended
	 */
	public boolean isExtended() {
		return isExtended;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the isNew
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * @return the isRed
	 */
	public boolean isRed() {
		return isRed;
	}

	/**
	 * @return the isBigger
	 */
	public boolean isBigger() {
		return isBigger;
	}
	 
	 
	 
}
