/*
 * Holds three confirmation flags and a school name, filled from the local parents database, from
 * explicit values, or from a JSON object. The Context constructor reads the flags from a
 * confirmation cursor and then the school name from the same database helper. doPost writes the
 * current flags and then the school name back through a new helper. The JSON constructor reads
 * keys that differ from the field names: "confirmContract", "confirmStudents" and "idSchoolName".
 */
package com.zalrato.parents.models;

import android.content.Context;
import android.database.Cursor;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.database.DEDatabaseColumnBoolean;
import com.zalrato.parents.database.DEDatabaseParents;

import org.json.JSONException;

public class DEConfirmation {

	/**
	 * Defaults to false, as do the other two flags, so a flag whose row is missing from the
	 * confirmation cursor stays false after loading.
	 */
	private Boolean confirmEnrollment = false;

	public final Boolean isConfirmEnrollment() {
		return confirmEnrollment;
	}

	public final void setConfirmEnrollment(Boolean confirmEnrollment) {
		this.confirmEnrollment = confirmEnrollment;
	}

	private Boolean confirmResponsible = false;

	public final Boolean isConfirmResponsible() {
		return confirmResponsible;
	}

	public final void setConfirmResponsible(Boolean confirmResponsible) {
		this.confirmResponsible = confirmResponsible;
	}

	private Boolean confirmStudent = false;

	public final Boolean isConfirmStudent() {
		return confirmStudent;
	}

	public final void setConfirmStudent(Boolean confirmStudent) {
		this.confirmStudent = confirmStudent;
	}

	private String schoolName = "";

	public final String getSchoolName() {
		return schoolName;
	}

	public final void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	// Construtores...

	public DEConfirmation(Context context) {
		super();
		// A new database helper is created for each call; none is kept on the object.
		DEDatabaseParents database = new DEDatabaseParents(context);
		// Flags are loaded before the school name is set, and doLoadFromCursor closes the cursor
		// it is given.
		doLoadFromCursor(database.getConfirmation());
		setSchoolName(database.getSchoolName());
	}

	public DEConfirmation(Boolean confirmEnrollment, Boolean confirmResponsible, Boolean confirmStudent, String schoolName) {
		super();
		setConfirmEnrollment(confirmEnrollment);
		setConfirmResponsible(confirmResponsible);
		setConfirmStudent(confirmStudent);
		setSchoolName(schoolName);
	}

	public DEConfirmation(JSONSafe jsonConfirmation) throws JSONException {
		super();
		// "confirmContract" feeds the enrollment flag and "confirmStudents" the student flag;
		// save-side code that writes JSON must use the same keys.
		setConfirmEnrollment(jsonConfirmation.getBoolean("confirmContract"));
		setConfirmResponsible(jsonConfirmation.getBoolean("confirmResponsible"));
		setConfirmStudent(jsonConfirmation.getBoolean("confirmStudents"));
		setSchoolName(jsonConfirmation.getString("idSchoolName"));
	}

	// Methods...

	public void doPost(Context context) {
		DEDatabaseParents database = new DEDatabaseParents(context);
		// The whole object goes to the database for the flags, and the school name is stored in a
		// separate call.
		database.setConfirmation(this);
		database.setSchoolName(getSchoolName());
	}

	// Private methods...

	private void doLoadFromCursor(Cursor confirmationCursor) {
		// Walks every row: the row's "id" text picks which flag its "status" int sets, converted
		// by DEDatabaseColumnBoolean. Rows with other ids are ignored, and for duplicate ids the
		// last row wins. An empty cursor leaves every flag unchanged. Example: rows (enrollment,
		// 1) and (student, 0) set the enrollment flag from 1 and the student flag from 0, leaving
		// responsible at false.
		confirmationCursor.moveToFirst();
		while (!confirmationCursor.isAfterLast()) {
			String type = confirmationCursor.getString(confirmationCursor.getColumnIndex("id"));
			Boolean value = DEDatabaseColumnBoolean.getBoolean(confirmationCursor.getInt(confirmationCursor.getColumnIndex("status")));
			if (type.equals("enrollment")) {
				setConfirmEnrollment(value);
			}
			else if (type.equals("responsible")) {
				setConfirmResponsible(value);
			}
			else if (type.equals("student")) {
				setConfirmStudent(value);
			}
			confirmationCursor.moveToNext();
		}
		// The cursor is closed here, so callers must not read it after the constructor returns.
		confirmationCursor.close();
	}


}
