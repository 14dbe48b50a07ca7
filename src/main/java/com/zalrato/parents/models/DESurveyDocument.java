/*
 * Reads a survey document and its questions from JSON, tells whether answers are still accepted,
 * and gathers the answers to send. Each DESurveyQuestion gets a back reference to this document,
 * and its isEnabled reads isAnswerPosted and isOverdue from here. validate checks every question,
 * while getAnswersArray puts each question's save into the array in list order. idPost is not read
 * from the JSON; it is only set through setIdPost.
 */
package com.zalrato.parents.models;

import android.content.Context;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey or authorization posted in the feed ("content" of a survey post), with its questions
 * and the parent's answers.
 */
public class DESurveyDocument {

	private int idSurveyDocument;
	private int idPost;
	private String type = "";
	private String title = "";
	private String description = "";
	private String attachmentURL = "";
	private String dueDate = "";
	private boolean isAnswerPosted;
	private final ArrayList<DESurveyQuestion> questions = new ArrayList<DESurveyQuestion>();

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		idSurveyDocument = jsafe.getInt("idSurveyDocument");
		type = jsafe.getString("type");
		title = jsafe.getString("title");
		description = jsafe.getString("description");
		attachmentURL = jsafe.getString("attachmentURL");
		dueDate = jsafe.getString("dueDate");
		isAnswerPosted = jsafe.getBoolean("isAnswerPosted");

		// Clearing before reading makes a reload replace the questions; every element of the array
		// must be an object, or getJSONObject throws.
		questions.clear();
		JSONArray jquestions = jsafe.getJSONArray("questions");
		for(int n=0;n<jquestions.length();n++)
		{
			DESurveyQuestion question = new DESurveyQuestion(this);
			question.load(jquestions.getJSONObject(n));
			questions.add(question);
		}
	}

	/**
	 * Past its due date (when it has one) a survey takes no more answers.
	 */
	public boolean isOverdue()
	{
		// Both dates are compared through DEDate's string form, so the result follows date order
		// only if that form orders lexically. A due date equal to today's string gives compareTo
		// 0, which is not overdue. With no due date the survey is never overdue.
		return !dueDate.isEmpty() && new DEDate(dueDate).toString().compareTo(new DEDate().toString()) < 0;
	}

	public String getStatusText(Context context)
	{
		// Order matters: a posted answer reads as answered even past the due date, and overdue is
		// checked before the pending case without a date.
		if(isAnswerPosted)
			return context.getString(R.string.survey_status_answered);
		if(isOverdue())
			return context.getString(R.string.survey_status_overdue);
		if(dueDate.isEmpty())
			return context.getString(R.string.survey_status_pending);
		// The due-date template receives the date as DEDate formats it for the context's locale.
		return String.format(context.getString(R.string.survey_status_due), new DEDate(dueDate).getDateFormatLocale(context));
	}

	/**
	 * Every question needs an answer: a chosen option or a text.
	 */
	public boolean validate()
	{
		// A survey with no questions passes, since the loop never returns false.
		for(DESurveyQuestion question : questions)
		{
			if(!question.isAnswered())
				return false;
		}
		return true;
	}

	public JSONArray getAnswersArray() throws Exception
	{
		JSONArray answers = new JSONArray();
		for(DESurveyQuestion question : questions)
		{
			answers.put(question.save());
		}
		return answers;
	}

	/**
	 * The attachment is a PDF: the view shows the attachment icon.
	 */
	public void putInImageView(ImageView view)
	{
		view.setImageResource(R.drawable.ic_attachment);
	}

	public int getIdSurveyDocument() {
		return idSurveyDocument;
	}

	public int getIdPost() {
		return idPost;
	}

	public void setIdPost(int idPost) {
		this.idPost = idPost;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAttachmentURL() {
		return attachmentURL;
	}

	public boolean isAnswerPosted() {
		return isAnswerPosted;
	}

	public void setIsAnswerPosted(boolean isAnswerPosted) {
		this.isAnswerPosted = isAnswerPosted;
	}

	public ArrayList<DESurveyQuestion> getQuestions() {
		return questions;
	}
}
