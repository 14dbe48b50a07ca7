/*
 * Stand-in for Apache Cordova Android's org.apache.cordova.CordovaPlugin (Cordova's Android framework
 * comes only as the cordova-android platform package of the Cordova tools, not as a library this
 * build takes): a native plugin that the page calls by service name and action.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs one action; false when the plugin has no such action. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
