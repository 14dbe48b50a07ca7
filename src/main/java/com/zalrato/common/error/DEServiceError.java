/*
 * Holds one service error (code, message, details and solution) and looks its code up in a table
 * that each instance builds for itself. Each entry in the table marks the code as internal or
 * external and links it to a string resource. Every constructor builds the table first, so
 * isErrorMapped, isInternalError, getMappedErrorTag and getMappedErrorMessage work however the
 * object was made. An error can come from a bare code plus a Context, from four explicit strings,
 * or from a JSON object. save and load use the same four JSON keys.
 */
package com.zalrato.common.error;

import android.content.Context;

import com.zalrato.common.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DEServiceError implements DEInternalErrorCodes {
	
	/**
	 * These fields default to empty strings, so a JSON load that fails partway leaves the fields
	 * it did not reach empty rather than null.
	 */
	private String code		= "";
	private String message	= "";
	private String details	= "";
	private String solution	= "";
	
	/**
	 * Maps each known code to its internal flag and string resource ID; CreateMapping fills it
	 * again for every instance.
	 */
	private Map<String, ErrorMap> errorMapping;
	
	private void CreateMapping() {
		this.errorMapping   = new HashMap<>();
		Boolean isInternal	= true;
		Boolean isExternal	= false;
		
        this.errorMapping.put(ERR_NOINTERNET,   new ErrorMap(isInternal, R.string.msg_err_internal_no_internet));
        this.errorMapping.put(ERR_UNEXPECTED,   new ErrorMap(isInternal, R.string.msg_err_internal_unexpected));
        
        this.errorMapping.put("ER05",			new ErrorMap(isExternal, R.string.msg_err_register_code_invalid));
        this.errorMapping.put("ER20", 			new ErrorMap(isExternal, R.string.msg_err_kinship_invalid));
		this.errorMapping.put("ER21", 			new ErrorMap(isExternal, R.string.msg_err_email_invalid));
        this.errorMapping.put("ER22",			new ErrorMap(isExternal, R.string.msg_err_phone_invalid));
        this.errorMapping.put("ER25",			new ErrorMap(isExternal, R.string.msg_err_enrollment_invalid));
		this.errorMapping.put("ER35",			new ErrorMap(isExternal, R.string.msg_err_msg_id_destination_invalid));
        this.errorMapping.put("ER33",			new ErrorMap(isExternal, R.string.msg_authorization_error));
        this.errorMapping.put("ER36",			new ErrorMap(isExternal, R.string.msg_err_student_no_class));
        this.errorMapping.put("ER41",			new ErrorMap(isExternal, R.string.msg_err_responsible_no_student));
        this.errorMapping.put("ER49",			new ErrorMap(isExternal, R.string.msg_medicine_start_date_error));
        this.errorMapping.put("ER50",			new ErrorMap(isExternal, R.string.msg_medicine_start_date_error2));
        this.errorMapping.put("ER51",			new ErrorMap(isExternal, R.string.msg_medicine_period_error));
		this.errorMapping.put("ER52",			new ErrorMap(isExternal, R.string.msg_err_responsible_record_financial));
		// ER53 has resource ID 0, so getMappedErrorMessage returns the error's own message for it
		// instead of resolving a resource.
		this.errorMapping.put("ER53",			new ErrorMap(isExternal, 0));
		this.errorMapping.put("ER56",			new ErrorMap(isExternal, R.string.msg_err_car_invalid));
		this.errorMapping.put("ER59",			new ErrorMap(isExternal, R.string.msg_err_trip_active));
		this.errorMapping.put("ER61",			new ErrorMap(isExternal, R.string.msg_err_gate_invalid));
		this.errorMapping.put("ER69",			new ErrorMap(isExternal, R.string.msg_err_invalid_medicine_time));
		this.errorMapping.put("ER71",			new ErrorMap(isExternal, R.string.msg_err_master_data_no_student));
		this.errorMapping.put("ER72",			new ErrorMap(isExternal, R.string.msg_err_master_data_no_class));
		this.errorMapping.put("ER91",			new ErrorMap(isExternal, R.string.msg_err_master_data_no_responsible));

	}
	
	/**
	 * The message is resolved through the table and needs a Context. Because message is still
	 * empty when that lookup runs, code ER53 ends up with an empty message. An unknown code gets
	 * the generic unknown-error string, and a null context gives an empty message.
	 */
	public DEServiceError(Context context, String code) {
		this.CreateMapping();
		this.code		= code;
		this.message	= this.getMappedErrorMessage(context);
		this.details	= "no details";
		this.solution	= "no solution";
	}
	
	public DEServiceError(String code, String message, String details, String solution) {
		this.CreateMapping();
		this.code		= code;
		this.message	= message;
		this.details	= details;
		this.solution 	= solution;
	}
	
	/**
	 * A load failure, such as a missing key, is only printed. Fields read before the failure keep
	 * their new values and the rest stay empty.
	 */
	public DEServiceError(JSONObject serviceError) {
		this.CreateMapping();
		try {
			this.load(serviceError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "[" + this.getCode() + "]: " + this.getMessage() + " @Details: " + this.getDetails() + " @Solution: " + this.getSolution();
	}
	
	private final class ErrorMap {
		
		private Integer resourceID;
		private Boolean isInternal;
		
		public ErrorMap(Boolean isInternal, Integer resourceID) {
			this.isInternal = isInternal;
			this.resourceID = resourceID;
		}

        public Boolean isInternal() {
            return isInternal;
        }

        public Integer getResourceID() {
            return resourceID;
        }
	}
	
	public final String getCode()		{ return this.code;			}
	public final String getMessage()	{ return this.message;		}
	public final String getDetails()	{ return this.details;		}
	public final String getSolution()	{ return this.solution;		}
	
	public Boolean isErrorMapped() {
    	return this.errorMapping.containsKey(this.code);
	}

	/**
	 * An unmapped code counts as external and returns false.
	 */
	public Boolean isInternalError() {
    	if (this.isErrorMapped()) return this.errorMapping.get(this.code).isInternal();
    		else return false;
	}

	/**
	 * Returns the mapped resource ID, which is 0 for ER53 and -1 for an unknown code.
	 */
	public Integer getMappedErrorTag() {
    	if (this.isErrorMapped()) return this.errorMapping.get(this.code).getResourceID();
    		else return -1;
    }

	/**
	 * The checks run in this order: a null context gives "", an unmapped code gives the generic
	 * unknown message, ER53 returns the stored message, and any other code returns its mapped
	 * resource string.
	 */
	public String getMappedErrorMessage(Context context) {
		if (context != null) {
			if (this.isErrorMapped()) {
				if (this.code.equals("ER53")) {
					return this.message;
				}
				return context.getResources().getString(this.errorMapping.get(this.code).getResourceID());
			} else {
				return context.getString(R.string.msg_err_unknown);
			}
		} else return "";
    }
	
	/**
	 * Writes the four fields under the same keys that load reads, so a save followed by a load
	 * restores them.
	 */
	public final JSONObject save() throws Exception
	{
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("code"		, this.code);
		jsonObject.put("message"	, this.message);
		jsonObject.put("details"	, this.details);
		jsonObject.put("solution"	, this.solution);
		
		return jsonObject;
	}
	
	/**
	 * Each key is required, because getString throws when one is absent, and any fields before it
	 * have already been overwritten by then.
	 */
	public final void load(JSONObject jsonObject) throws Exception
	{
		this.code		= jsonObject.getString("code");
		this.message	= jsonObject.getString("message");
		this.details	= jsonObject.getString("details");
		this.solution	= jsonObject.getString("solution");
	}
}
