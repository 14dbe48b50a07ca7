package com.zalrato.parents.models;

/**
 * The text answer of a survey question.
 */
public class DESurveyAnswer {

	private String answer = "";

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
