/*
 * Describes one protocol question whose type is one of the four string constants, with an optional
 * list of choices. load fills the id, type, text and, when the key is present, the options from
 * JSON.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEProtocolQuestion {
	
	public final static String QUESTION_TEXT = "TEXT";
	public final static String QUESTION_TEMPERATURE = "TEMPERATURE";
	public final static String QUESTION_YESNO = "YESNO";
	public final static String QUESTION_OPTIONS = "OPTIONS";
	int idQuestion;
	
	String text;
	String type;
	/**
	 * Starts as an empty list, so it stays non-null unless setOptions(null) is called.
	 */
	ArrayList<DEProtocolOption> options = new ArrayList<DEProtocolOption>();

	public DEProtocolQuestion() {
	}

	/**
	 * A null options argument keeps the empty list. idQuestion stays 0 here.
	 */
	public DEProtocolQuestion(String type, String text, ArrayList<DEProtocolOption> options) {
		if (options != null) {
			this.options = options;
		}
		
		this.type = type;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<DEProtocolOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<DEProtocolOption> options) {
		this.options = options;
	}
	
	public void load(JSONObject data) throws JSONException {
		this.idQuestion = data.getInt("idQuestion");
		this.type = data.getString("type");
		this.text = data.getString("text");
		
		// Options are cleared only when the key is present, so a reload without "options" keeps
		// the previous list.
		if (data.has("options")) {
			JSONArray jsonOptions = data.getJSONArray("options");
			options.clear();
			
			for (int i = 0; i < jsonOptions.length(); i ++) {
				JSONObject jsonOption = jsonOptions.getJSONObject(i);
				// Each option is created with an empty string and then filled by its own load.
				DEProtocolOption option = new DEProtocolOption("");
				option.load(jsonOption);
				options.add(option);
			}
		}
	}
}
