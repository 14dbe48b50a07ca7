/*
 * Reads one classroom work item from a JSON object through JSONSafe, turning its two date strings
 * into DEDate values, and offers only getters. The static loadList fills a caller's list with one
 * item per array element; DEClassroomCourse and DEClassroomPost build their lists with it.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.util.DEDate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A classroom work item. The due and post dates are null when not given.
 */
public class DEClassroomActivity {

	private DEDate dueDate;
	private DEDate postDate;
	private int isLate;
	private String courseName = "";
	private String workTitle = "";
	private String workDescription = "";

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		String due = jsafe.getString("dueDate");
		String posted = jsafe.getString("postDate");
		// An empty string and the literal text "null" both mean no date, so callers must check
		// getDueDate and getPostDate for null.
		dueDate = due.isEmpty() || due.equals("null") ? null : new DEDate(due);
		postDate = posted.isEmpty() || posted.equals("null") ? null : new DEDate(posted);
		isLate = jsafe.getInt("isLate");
		courseName = jsafe.getString("courseName");
		workTitle = jsafe.getString("workTitle");
		workDescription = jsafe.getString("workDescription");
	}

	static void loadList(List<DEClassroomActivity> list, JSONArray data) throws Exception
	{
		// The list is cleared first, so a reload replaces its items.
		list.clear();
		for(int n=0;n<data.length();n++)
		{
			DEClassroomActivity activity = new DEClassroomActivity();
			activity.load(data.getJSONObject(n));
			list.add(activity);
		}
	}

	public DEDate getDueDate() {
		return dueDate;
	}

	public DEDate getPostDate() {
		return postDate;
	}

	public int getIsLate() {
		return isLate;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getWorkTitle() {
		return workTitle;
	}

	public String getWorkDescription() {
		return workDescription;
	}
}
