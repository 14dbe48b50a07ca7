/*
 * Holds the diary groups parsed from and written to JSON under "diaryGroups", each group loading
 * and saving itself, plus a service response. getChangedActivities and isFilledByResponsible scan
 * every activity of every group.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEDiary {

	private ArrayList<DEDiaryGroup> diaryGroups = new ArrayList<>();

	public void load(JSONObject jsonObject) throws Exception {
		// Cleared first so a reload replaces the groups instead of appending; if an entry fails to
		// parse, the groups read before it stay in the list.
		diaryGroups.clear();
		JSONArray jsonArray = jsonObject.getJSONArray("diaryGroups");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonDiaryGroup = jsonArray.getJSONObject(i);
			DEDiaryGroup diaryGroup = new DEDiaryGroup();
			diaryGroup.load(jsonDiaryGroup);
			diaryGroups.add(diaryGroup);
		}
	}

	public JSONObject save() throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (DEDiaryGroup diaryGroup: diaryGroups) {
			jsonArray.put(diaryGroup.save());
		}
		jsonObject.put("diaryGroups", jsonArray);
		return jsonObject;
	}

	private DEServiceResponse serviceResponse;

	public DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public void setServiceResponse(DEServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}

	public ArrayList<DEDiaryGroup> getDiaryGroups() {
		return diaryGroups;
	}

	public void setDiaryGroups(ArrayList<DEDiaryGroup> diaryGroups) {
		this.diaryGroups = diaryGroups;
	}

	public DEDiary() {
		super();
		// Starts with a DEServiceResponse built with true.
		serviceResponse = new DEServiceResponse(true);
	}

	/**
	 * Collects the activities that are both filled by the responsible and changed, in group order
	 * and then activity order; the result is empty when none match.
	 */
	public ArrayList<DEDiaryActivity> getChangedActivities() {

		ArrayList<DEDiaryActivity> activities = new ArrayList<>();

		for (DEDiaryGroup group : getDiaryGroups()) {
			for (DEDiaryActivity activity : group.getActivityList()) {
				if (activity.isFilledByResponsible() && activity.isValueChanged()) {
					activities.add(activity);
				}
			}
		}

		return activities;

	}

	/**
	 * Returns true at the first activity filled by the responsible; false when there are no
	 * groups, no activities, or none of them match.
	 */
	public Boolean isFilledByResponsible() {
		for (DEDiaryGroup diaryGroup : diaryGroups) {
			for (DEDiaryActivity diaryActivity : diaryGroup.getActivityList()) {
				if (diaryActivity.isFilledByResponsible()) {
					return true;
				}
			}
		}
		return false;
	}

}
