package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of an OPTIONS question; the spinner shows it through toString.
 */
public class DEProtocolOption {

	String text;

	public DEProtocolOption(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void load(JSONObject data) throws JSONException {
		this.text = data.getString("text");
	}

	@Override
	public String toString() {
		return text;
	}
}
