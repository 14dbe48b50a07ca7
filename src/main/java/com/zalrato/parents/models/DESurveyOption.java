/*
 * One option of a question, read from JSON with its id, text, sort value and selected flag. It
 * keeps its parent DESurveyQuestion so that selectMe can walk the question's options. selectMe
 * clears every option there before marking itself, which makes choosing one option clear any
 * other.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONObject;

/**
 * One choice of an option question; choosing it clears the other choices of the question.
 */
public class DESurveyOption {

	private final DESurveyQuestion question;
	private int idSurveyOption;
	private String option = "";
	private int sortField;
	private boolean selected;

	public DESurveyOption(DESurveyQuestion question) {
		this.question = question;
	}

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idSurveyOption = jsafe.getInt("idSurveyOption");
		option = jsafe.getString("option");
		sortField = jsafe.getInt("sortField");
		selected = jsafe.getBoolean("selected");
	}

	public void selectMe()
	{
		// Every option in the question's list is cleared, this one included, and then this one is
		// set. Afterwards it is the only selected option in that list, even if the JSON had marked
		// several.
		for(DESurveyOption sibling : question.getOptions())
		{
			sibling.selected = false;
		}
		selected = true;
	}

	public int getIdSurveyOption() {
		return idSurveyOption;
	}

	public String getOption() {
		return option;
	}

	public int getSortField() {
		return sortField;
	}

	public boolean getSelected() {
		return selected;
	}
}
