/*
 * Keeps the user's cars in load order, filled from a JSON array with one DECarData per element,
 * and edits them in place by idCar. set and delete each change only the first car whose id
 * matches, and do nothing when none does. add appends without checking for a car with the same id.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of cars matched by idCar, with the last service response attached.
 */
public final class DECarDataList {

	private ArrayList<DECarData> list;
	private DEServiceResponse serviceResponse;

	public DECarDataList() {
		super();
		list = new ArrayList<>();
		serviceResponse = new DEServiceResponse(true);
	}

	public final DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public final void setServiceResponse(DEServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}

	public final ArrayList<DECarData> getList() {
		return list;
	}

	public final void add(DECarData carData) {
		list.add(carData);
	}

	/**
	 * Replaces the first car with the same id.
	 */
	public final void set(DECarData carData) {
		for (int i = 0; i < getList().size(); i++) {
			// equals compares the boxed ids by value.
			if (getList().get(i).getIdCar().equals(carData.getIdCar())) {
				getList().set(i, carData);
				break;
			}
		}
	}

	/**
	 * Removes the first car with the same id.
	 */
	public final void delete(DECarData carData) {
		for (int i = 0; i < getList().size(); i++) {
			if (getList().get(i).getIdCar().equals(carData.getIdCar())) {
				getList().remove(i);
				break;
			}
		}
	}

	public final void load(JSONArray jsonArray) throws Exception {
		// Clearing first makes a reload replace the cars instead of appending to them.
		list.clear();
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			DECarData carData = new DECarData();
			carData.load(jsonObject);
			add(carData);
		}
	}

}
