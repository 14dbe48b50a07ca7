/*
 * Wraps a list of gates together with a service response. load rebuilds the list from a JSON
 * array, and save writes each gate back in list order. set and delete find entries by idGate and
 * act only on the first match.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DEGateDataList {

	private ArrayList<DEGateData> list;
	private DEServiceResponse serviceResponse;

	public DEGateDataList() {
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

	public final ArrayList<DEGateData> getList() {
		return list;
	}

	public final void setList(ArrayList<DEGateData> list) {
		this.list = list;
	}

	// Methods...

	public final void add(DEGateData gateData) {
		list.add(gateData);
	}

	/**
	 * Replaces the first gate with the same id; with no match the list is unchanged and gateData
	 * is not added.
	 */
	public final void set(DEGateData gateData) {
		for (int i = 0; i < getList().size(); i++) {
			if (getList().get(i).getIdGate().equals(gateData.getIdGate())) {
				getList().set(i, gateData);
				break;
			}
		}
	}

	/**
	 * Ids are compared with equals, so Integer values match by value, not identity.
	 */
	public final void delete(DEGateData gateData) {
		for (int i = 0; i < getList().size(); i++) {
			if (getList().get(i).getIdGate().equals(gateData.getIdGate())) {
				getList().remove(i);
				break;
			}
		}
	}

	// JSON...

	public final void load(JSONArray jsonArray) throws Exception {

		// Cleared first so a reload replaces the list; a parse failure leaves only the gates read
		// before it.
		list.clear();

		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			DEGateData gateData = new DEGateData();
			gateData.load(jsonObject);
			add(gateData);
		}

	}

	public final JSONArray save() throws Exception {

		JSONArray jsonArray = new JSONArray();

		for (DEGateData gateData : getList()) {
			jsonArray.put(gateData.save());
		}

		return jsonArray;

	}

}
