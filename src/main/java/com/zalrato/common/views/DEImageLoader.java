/*
 * Supplies the request parameters for an image download call built on DEServiceCallerImageGet.
 * Extra key/value pairs given at construction are merged with the register code into a new JSON
 * object each time the input is requested, and the response hook does nothing here.
 */
package com.zalrato.common.views;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerImageGet;
import com.zalrato.common.services.DEServiceResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DEImageLoader extends DEServiceCallerImageGet {
    private HashMap<String, String> params;

    public DEImageLoader(final DEServiceCaller.ServiceCallback delegate, final Activity activity, final String serviceClassName, final String serviceMethodName) {
        super(delegate, activity, serviceClassName, serviceMethodName);
        // An empty map keeps getInputServiceParameter working with no extras, so the JSON then
        // holds only the register code.
        params = new HashMap<>();
    }

    public DEImageLoader(final DEServiceCaller.ServiceCallback delegate, final Activity activity, final String serviceClassName, final String serviceMethodName, HashMap<String, String> params) {
        // The parent receives the map's string form, while the map itself is kept for building the
        // JSON input.
        super(delegate, activity, serviceClassName, serviceMethodName, params.toString());
        this.params = params;
    }

    @Override
    public void onServiceFinished(DEServiceResponse response, JSONObject jsonResponse) throws Exception {
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonInputParam = new JSONObject();
        // registerCode is written first and JSONObject.put replaces existing keys, so an extra
        // named registerCode would override it; e.g. {size=small} gives {registerCode: ..., size:
        // small}.
        jsonInputParam.put("registerCode", getRegisterCode());
        for (Map.Entry<String, String> param : params.entrySet()) {
            jsonInputParam.put(param.getKey(), param.getValue());
        }
        return jsonInputParam;
    }
}
