/*
 * Holds the people whose data the user can maintain, built from a JSON array with one
 * DEDataMaintain per element, together with the response of the call that loaded them.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The responsibles and students whose data the user can maintain.
 */
public class DEDataMaintainList {

	/**
	 * Kept so that each DEDataMaintain created in load receives the same Context.
	 */
	private final Context context;
	/**
	 * Starts as a response built with true until a loader sets the real one.
	 */
	private DEServiceResponse serviceResponse = new DEServiceResponse(true);
	private final ArrayList<DEDataMaintain> dataList = new ArrayList<DEDataMaintain>();

	public DEDataMaintainList(Context context) {
		this.context = context;
	}

	public final DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public final void setServiceResponse(DEServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}

	public final ArrayList<DEDataMaintain> getList() {
		return dataList;
	}

	/**
	 * Clears first, so a reload replaces the people.
	 */
	public final void load(JSONArray jsonArray) throws Exception {
		dataList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			DEDataMaintain data = new DEDataMaintain(context);
			data.load(jsonArray.getJSONObject(i));
			dataList.add(data);
		}
	}
}
