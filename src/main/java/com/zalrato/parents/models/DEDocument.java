/*
 * Read-mostly view of a school document loaded from JSON through JSONSafe: title, MIME type, link,
 * URL, text, read flag, id and file name. After loading, the read flag is the only value a setter
 * can change.
 */
package com.zalrato.parents.models;

import com.zalrato.common.JSON.JSONSafe;

import org.json.JSONObject;

public class DEDocument {
	private String 		title;
	private String 		mimeType;
	private String 		documentLink;
	private String 		documentURL;
	private String 		documentText;
	private boolean 	isRead;
	private int         idSchoolDocument;
	private String 		fileName;

	public DEDocument() {
		super();
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getTitle() {
		return title;
	}

	public String getDocumentURL() {
		return documentURL;
	}

	public String getDocumentLink() {
		return documentLink;
	}

	public String getDocumentText() {
		return documentText;
	}

	public boolean isRead() {
		return isRead;
	}

    public String getFileName() {
        return fileName;
    }

	public final void load(JSONObject jsonObject) throws Exception {
		// Each field is read through JSONSafe, so the value a missing key produces is whatever
		// JSONSafe returns; every field is overwritten on each load.
		JSONSafe jsonSafe = new JSONSafe(jsonObject);

		title 	= jsonSafe.getString("title");
		mimeType 	= jsonSafe.getString("mimeType");
		documentLink 	= jsonSafe.getString("documentLink");
		documentURL= jsonSafe.getString("documentURL");
		documentText	= jsonSafe.getString("documentText");
		isRead	= jsonSafe.getBoolean("isRead");
		idSchoolDocument = jsonSafe.getInt("idSchoolDocument");
        fileName = jsonSafe.getString("fileName");
	}

	/**
	 * The one setter, so the read state can change locally after loading.
	 */
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getIdSchoolDocument() {
		return idSchoolDocument;
	}
}
