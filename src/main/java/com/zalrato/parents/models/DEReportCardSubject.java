/*
 * Named report card subject whose load parses the "items" array, in order, into DEReportCardItem
 * objects. An empty array leaves no items.
 */
package com.zalrato.parents.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEReportCardSubject {
	
	
	String name;
	ArrayList<DEReportCardItem> items = new ArrayList<DEReportCardItem>();

	public void load(JSONObject data)throws JSONException
	{
		this.name = data.getString("name");
		this.items.clear();

		JSONArray jitems = data.getJSONArray("items");
		int size = jitems.length();
		// Only the first item gets isFirstItem true, and it is set before item.load, which leaves
		// that flag alone. With three items the flags are true, false, false.
		boolean isFirstItem = true;
		for(int n=0;n<size; n++)
		{
			JSONObject it = jitems.getJSONObject(n);
			DEReportCardItem item = new DEReportCardItem();
			item.setFirstItem(isFirstItem);
			item.load(it);
			isFirstItem=false;
			this.items.add(item);
		}		
	}
	
	public ArrayList<DEReportCardItem> getItems()
	{
		return items;
	}
	
	public String getName()
	{
		return name;
	}


}
