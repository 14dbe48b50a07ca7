package com.zalrato.common.volley;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

/**
 * Answer of a request made outside DEServiceCaller: the response with its JSON, or the exception
 * that stopped the request.
 */
public interface DEVolleyCallback {

    void onRequestResponse(DEServiceResponse response, JSONObject json) throws Exception;

    void onRequestError(Exception ex) throws Exception;
}
