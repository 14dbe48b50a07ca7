/*
 * Reads a student's classroom summary from one JSON object: the frequency, the student name and
 * the summary date, two activity lists filled by DEClassroomActivity.loadList, and a course list
 * built from DEClassroomCourse. The three lists are final fields that load clears and refills, so
 * references taken from the getters see each reload.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The classroom summary of a student (contents of a classroom post): the activities pending from
 * last week, those due this week and the work of each course.
 */
public class DEClassroomPost {

	private String frequency = "";
	private String studentName = "";
	private DEDate summaryDate;
	private final ArrayList<DEClassroomActivity> pendingLastWeek = new ArrayList<DEClassroomActivity>();
	private final ArrayList<DEClassroomActivity> dueThisWeek = new ArrayList<DEClassroomActivity>();
	private final ArrayList<DEClassroomCourse> courses = new ArrayList<DEClassroomCourse>();

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		frequency = jsafe.getString("frequency");
		studentName = jsafe.getString("studentName");
		// The summary date is always turned into a DEDate, with no null case, so getSummaryDate is
		// null only before a load succeeds.
		summaryDate = new DEDate(jsafe.getString("summaryDate"));
		DEClassroomActivity.loadList(pendingLastWeek, jsafe.getJSONArray("pendingLastWeek"));
		DEClassroomActivity.loadList(dueThisWeek, jsafe.getJSONArray("dueThisWeek"));

		// Cleared here by hand, as loadList does for the two activity lists, so a second load
		// replaces the courses.
		courses.clear();
		JSONArray jcourses = jsafe.getJSONArray("courses");
		for(int n=0;n<jcourses.length();n++)
		{
			DEClassroomCourse course = new DEClassroomCourse();
			course.load(jcourses.getJSONObject(n));
			courses.add(course);
		}
	}

	public String getFrequency() {
		return frequency;
	}

	public String getStudentName() {
		return studentName;
	}

	public DEDate getSummaryDate() {
		return summaryDate;
	}

	public ArrayList<DEClassroomActivity> getPendingLastWeek() {
		return pendingLastWeek;
	}

	public ArrayList<DEClassroomActivity> getDueThisWeek() {
		return dueThisWeek;
	}

	public ArrayList<DEClassroomCourse> getCourses() {
		return courses;
	}
}
