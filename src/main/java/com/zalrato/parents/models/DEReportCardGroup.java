/*
 * Named group of report card subjects. load parses each entry of the "subjects" array, in order,
 * into a DEReportCardSubject.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEReportCardGroup {

	String name;
	ArrayList<DEReportCardSubject> subjects = new ArrayList<DEReportCardSubject>();

	public void load(JSONObject data) throws JSONException
	{
		name = data.getString("name");
		JSONArray jsubjects = data.getJSONArray("subjects");
		int size = jsubjects.length();
		// Clearing first makes a reload replace the subjects instead of appending to them.
		subjects.clear();
		for(int n=0;n<size;n++)
		{
			JSONObject js = jsubjects.getJSONObject(n);
			DEReportCardSubject sub = new DEReportCardSubject();
			sub.load(js);
			subjects.add(sub);
		}
	}
	
	public ArrayList<DEReportCardSubject> getSubjects()
	{
		return subjects;
	}
	
	public String getName()
	{
		return name;
	}
}
