/*
 * Holds one enrollment document, made of an id, version, title and contents, with load and save
 * using the same JSON keys, so the output of save can be fed back to load. It also carries a
 * service response that no code here sets up.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEEnrollment {

	/**
	 * Null until setServiceResponse is called; no default response is created here.
	 */
	private DEServiceResponse		serviceResponse;

	/**
	 * The fields default to 0 and empty strings until load runs.
	 */
	private Integer					idDocument       = 0;
	private String					version          = "";
	private String					title            = "";
	private String					content          = "";

	/**
	 * All four keys are required; org.json getters throw on a missing key, leaving the fields set
	 * before it already changed.
	 */
	public void load(JSONObject jsonObject) throws Exception {

		setIdDocument(jsonObject.getInt("idDocument"));
		setVersion(jsonObject.getString("version"));
		setTitle(jsonObject.getString("title"));
		// The JSON key is "contents" while the field is content; save writes the same key.
		setContent(jsonObject.getString("contents"));

	}

	public JSONObject save() throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("idDocument",   getIdDocument());
		jsonObject.put("version",      getVersion());
		jsonObject.put("title",        getTitle());
		jsonObject.put("contents",     getContent());

		return jsonObject;
	}

	public final DEServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public final void setServiceResponse(DEServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}

	public final Integer getIdDocument() {
		return idDocument;
	}

	public final void setIdDocument(Integer idDocument) {
		this.idDocument = idDocument;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

}
