/*
 * Stand-in for Apache Cordova Android's org.apache.cordova.CordovaWebView with its system engine
 * (Cordova's Android framework comes only as the cordova-android platform package of the Cordova tools, not as a library this build takes): a WebView that loads the page, holds the plugins by service
 * name and runs the page's plugin calls (window.cordovaNative.exec, as cordova.exec hands them on),
 * sending each result back as cordova.callbackFromNative.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView {

    private final WebView webView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    public CordovaWebView(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "cordovaNative");
    }

    public View getView() {
        return webView;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Registers a plugin under its service name (config.xml's feature) and initializes it. */
    public void addPlugin(String service, CordovaPlugin plugin, CordovaInterface cordova) {
        plugin.initialize(cordova, this);
        plugins.put(service, plugin);
    }

    /** A plugin call of the page; an unknown service or action answers an error to its callback. */
    @JavascriptInterface
    public boolean exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        try {
            if (plugin != null && plugin.execute(action, new JSONArray(arguments), callbackContext)) {
                return true;
            }
            callbackContext.error("Invalid action");
        } catch (Exception e) {
            callbackContext.error(String.valueOf(e));
        }
        return false;
    }

    void sendPluginResult(PluginResult result, String callbackId) {
        final String script = "cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + ", "
                + (result.getStatus() == PluginResult.Status.OK) + ", " + result.getStatus().ordinal() + ", ["
                + result.getMessage() + "], " + result.getKeepCallback() + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
