/*
 * One named group of diary activities, read from "groupName" and "activities" and written back
 * under the same keys, with each activity loading and saving itself.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiaryGroup {

	/**
	 * Null until load or setName; saving while it is null leaves "groupName" out, since org.json's
	 * put with a null value removes the key.
	 */
	private String name = null;

	public DEDiaryGroup() {
		super();
		// Created in the constructor so that load can clear it at once.
		activityList = new ArrayList<>();
	}

	private ArrayList<DEDiaryActivity> activityList;

	public void load(JSONObject jsonObject) throws Exception {
		// Cleared before parsing so repeated loads do not append; a parse failure partway through
		// leaves only the activities read before it.
		activityList.clear();
		name = jsonObject.getString("groupName");
		JSONArray jsonArray = jsonObject.getJSONArray("activities");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonDiaryActivity = jsonArray.getJSONObject(i);
			DEDiaryActivity diaryActivity = new DEDiaryActivity();
			diaryActivity.load(jsonDiaryActivity);
			activityList.add(diaryActivity);
		}
	}

	public JSONObject save() throws Exception {
		JSONObject jsonObject  = new JSONObject();
		jsonObject.put("groupName", name);
		JSONArray jsonArray = new JSONArray();
		for (DEDiaryActivity diaryActivity : activityList) {
			jsonArray.put(diaryActivity.save());
		}
		jsonObject.put("activities", jsonArray);
		return jsonObject;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DEDiaryActivity> getActivityList() {
		return activityList;
	}

	public void setActivityList(ArrayList<DEDiaryActivity> activityList) {
		this.activityList = activityList;
	}

}
