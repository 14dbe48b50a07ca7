/*
 * Acts as its own CordovaInterface. It creates a CordovaWebView, adds the bridge plugin and loads
 * the bundled start page with the requested view appended to its fragment. While resumed, it is
 * DEMessagingService's current receiver. Once the page has set a callback, each push message's
 * data goes to the page as a JSON object.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrato.parents.cordovaPlugins.DEEmbedUI5Bridge;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import java.util.Map;

/**
 * Hosts the embedded web UI in a Cordova web view, opened on the view named by the "initialView"
 * extra, with DEEmbedUI5Bridge as its plugin. Push messages that arrive while it is shown are
 * handed to the page through the callback the page registered.
 */
public class DEEmbedUI5 extends Activity implements CordovaInterface, DEPushCallback {

	private static final String START_PAGE = "file:///android_asset/www/index.html#/";

	private CordovaWebView webView;
	private CallbackContext notificationCallBackContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new CordovaWebView(this);
		setContentView(webView.getView());
		webView.addPlugin("DEEmbedUI5Bridge", new DEEmbedUI5Bridge(), this);
		String initialView = getIntent().getStringExtra("initialView");
		// Without "initialView" the fragment stays "#/"; a value such as "news" is appended as
		// "#/news".
		webView.loadUrl(START_PAGE + (initialView == null ? "" : initialView));
	}

	@Override
	protected void onResume() {
		super.onResume();
		DEMessagingService.currentReceiver = this;
	}

	@Override
	protected void onPause() {
		// Cleared only if it still points here, so a receiver registered by another screen in the
		// meantime is kept.
		if (DEMessagingService.currentReceiver == this) {
			DEMessagingService.currentReceiver = null;
		}
		super.onPause();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void setNotificationCallBackContext(CallbackContext callbackContext) {
		notificationCallBackContext = callbackContext;
	}

	@Override
	public void onPushNotification(RemoteMessage remoteMessage) {
		// Messages that arrive before the page registers a callback are dropped.
		if (notificationCallBackContext == null) {
			return;
		}
		JSONObject data = new JSONObject();
		try {
			// Copies every data pair as a string property. A failure while copying is only
			// printed, and whatever was copied is still sent.
			for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
		// Keeping the callback lets the same page context receive every later message too.
		pluginResult.setKeepCallback(true);
		notificationCallBackContext.sendPluginResult(pluginResult);
	}
}
