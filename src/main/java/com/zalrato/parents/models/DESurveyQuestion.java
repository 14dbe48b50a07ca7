/*
 * A question read from JSON with a text answer and, when the JSON has an options array, a list of
 * DESurveyOption that point back to it. isOption checks whether questionType equals "option". That
 * result makes isAnswered and save use the selected option instead of the text. isEnabled asks the
 * owning document whether answers are still accepted.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey question: either a choice among options ("option") or a free text answer.
 */
public class DESurveyQuestion {

	private final DESurveyDocument document;
	private int idSurveyQuestion;
	private String questionText = "";
	private String questionType = "";
	private int sortField;
	private final ArrayList<DESurveyOption> options = new ArrayList<DESurveyOption>();
	private final DESurveyAnswer answer = new DESurveyAnswer();

	public DESurveyQuestion(DESurveyDocument document) {
		this.document = document;
	}

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idSurveyQuestion = jsafe.getInt("idSurveyQuestion");
		questionText = jsafe.getString("questionText");
		questionType = jsafe.getString("questionType");
		sortField = jsafe.getInt("sortField");
		// The text answer is loaded for every type, though only non-option questions use it in
		// save and isAnswered.
		answer.setAnswer(jsafe.getString("answer"));

		options.clear();
		// Without an options key the list stays empty, so an option-type question with no options
		// can never count as answered.
		if(jsafe.has("options"))
		{
			JSONArray joptions = jsafe.getJSONArray("options");
			for(int n=0;n<joptions.length();n++)
			{
				DESurveyOption option = new DESurveyOption(this);
				option.load(joptions.getJSONObject(n));
				options.add(option);
			}
		}
	}

	/**
	 * The answer as sent: the chosen option's id, or the text.
	 */
	public JSONObject save() throws Exception
	{
		JSONObject data = new JSONObject();
		data.put("idSurveyQuestion", idSurveyQuestion);
		if(isOption())
		{
			for(DESurveyOption option : options)
			{
				// There is no break, so if several options are selected the last one's id
				// overwrites the earlier ones; with none selected, only idSurveyQuestion is sent.
				if(option.getSelected())
					data.put("idSurveyOption", option.getIdSurveyOption());
			}
		}
		else
		{
			data.put("answer", answer.getAnswer());
		}
		return data;
	}

	public boolean isAnswered()
	{
		if(isOption())
		{
			for(DESurveyOption option : options)
			{
				if(option.getSelected())
					return true;
			}
			return false;
		}
		// Trimming makes an answer of only spaces count as unanswered: "  " fails, while " a "
		// passes.
		return !answer.getAnswer().trim().isEmpty();
	}

	public boolean isOption() {
		return questionType.equals("option");
	}

	/**
	 * Answers can be changed until they are sent or the survey is overdue.
	 */
	public boolean isEnabled() {
		return !document.isAnswerPosted() && !document.isOverdue();
	}

	public String getQuestionText() {
		return questionText;
	}

	public int getSortField() {
		return sortField;
	}

	public ArrayList<DESurveyOption> getOptions() {
		return options;
	}

	public DESurveyAnswer getAnswer() {
		return answer;
	}
}
