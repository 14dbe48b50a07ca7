/*
 * Reads one course of a classroom summary from JSON. The name and teacher come through JSONSafe,
 * and the activities come through DEClassroomActivity.loadList into a list that stays the same
 * object across loads.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A course of the classroom summary with its teacher and activities.
 */
public class DEClassroomCourse {

	private String name = "";
	private String classTeacher = "";
	private final ArrayList<DEClassroomActivity> items = new ArrayList<DEClassroomActivity>();

	public void load(JSONObject data) throws Exception
	{
		JSONSafe jsafe = new JSONSafe(data);
		name = jsafe.getString("name");
		classTeacher = jsafe.getString("classTeacher");
		// loadList clears items first, so reloading does not append.
		DEClassroomActivity.loadList(items, jsafe.getJSONArray("items"));
	}

	public String getName() {
		return name;
	}

	public String getClassTeacher() {
		return classTeacher;
	}

	public ArrayList<DEClassroomActivity> getItems() {
		return items;
	}
}
