/*
 * Holds one text answer that a student gives to a protocol question. save writes it into an object
 * the caller supplies, taking the reference id from the student and the question id from the
 * question.
 */
package com.zalrato.parents.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DEProtocolMeasurement {
	
	/**
	 * Stays 0 until set, and save sends it as is.
	 */
	int idMeasurement=0;
	DEProtocolQuestion question;
	
	DEStudent student;
	String value="";
	boolean editable;

	public DEProtocolMeasurement() {

	}

	public DEProtocolMeasurement(DEStudent s, DEProtocolQuestion q) {
		this.student = s;
		this.question = q;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public DEStudent getStudent() {
		return student;
	}

	public void setStudent(DEStudent student) {
		this.student = student;
	}

	public DEProtocolQuestion getQuestion() {
		return question;
	}

	public void setQuestion(DEProtocolQuestion question) {
		this.question = question;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Both a null and an empty value count as empty.
	 */
	public boolean isEmpty() {
		if (this.value == null || this.value.isEmpty()) {
			return true;
		}
		
		return false;
	}

	public int getIdMeasurement() {
		return idMeasurement;
	}

	public void setIdMeasurement(int idMeasurement) {
		this.idMeasurement = idMeasurement;
	}

	/**
	 * Needs student and question to be non-null. idOption is always written as JSON null, and the
	 * answer travels only in value.
	 */
	public void save(JSONObject data) throws JSONException {

		data.put("idMeasurement", idMeasurement);
		data.put("idReference", this.student.getIdReference());
		data.put("value", this.value);
		data.put("idQuestion", this.question.idQuestion);
		data.put("idOption", JSONObject.NULL);
	}

	
}
