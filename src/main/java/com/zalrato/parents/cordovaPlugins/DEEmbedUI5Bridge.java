/*
 * Cordova plugin that lets the page inside the DEEmbedUI5 activity reach native code. The page can
 * get login data, go back, log out, accept a consent form, open a notification channel screen or
 * register a long-lived notification callback. initialize turns on cookies on the UI thread, and
 * execute dispatches on the action name. Every handler but getLoginData casts the web view's
 * context to an activity.
 */
package com.zalrato.parents.cordovaPlugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEConnectionManager;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEEmbedUI5Bridge extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        final CookieManager cookieManager = CookieManager.getInstance();
        WebView androidWebView = (WebView) webView.getView();
        // Assumes the web view's context is a DEEmbedUI5; any other host throws ClassCastException
        // here.
        final DEEmbedUI5 activity = (DEEmbedUI5) androidWebView.getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setAcceptThirdPartyCookies exists only from API 21. Older devices therefore get
                // just setAcceptCookie and skip the JWT retrieval.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(androidWebView, true);
                    DEConnectionManager.retrieveJWT(activity);
                } else {
                    cookieManager.setAcceptCookie(true);
                }
            }
        });

    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getLoginData")) {
            getLoginData(callbackContext);
            return true;
        }
        if (action.equals("goBack")) {
            goBack();
            return true;
        }
        if (action.equals("goToLogOut")) {
            goToLogOut();
            return true;
        }
        if (action.equals("goToAcceptConsentForm")) {
            goToAcceptConsentForm();
            return true;
        }
        if (action.equals("registerNotificationReceiver")) {
            registerNotificationReceiver(callbackContext);
            return true;
        }
        if (action.equals("openNotificationChannelByName")) {
            // Only the first argument is read, via toString; an empty args array makes get(0)
            // throw JSONException.
            openNotificationChannelByName((args.get(0)).toString());
            return true;
        }
        return false;
    }

    private void openNotificationChannelByName(String channelName) {
        Activity activity = (Activity) this.webView.getContext();
        DEEmbedUI5 context = (DEEmbedUI5) webView.getContext();

        // The extras mark a non-student login, switch on the send flags and carry the channel
        // name. The web activity is finished afterwards, so the contact list replaces it.
        Intent intent = new Intent(context, DENotificationContactListView.class);
        intent.putExtra("isStudentLogin",  false);
        intent.putExtra("enable.send", true);
        intent.putExtra("enable.send.audio", true);
        intent.putExtra("notification.send.student", true);
        intent.putExtra("openChannelByName", channelName);

        activity.startActivity(intent);
        activity.finish();
    }

    private void registerNotificationReceiver(final CallbackContext callbackContext) {
        DEEmbedUI5 context = (DEEmbedUI5) webView.getContext();
        context.setNotificationCallBackContext(callbackContext);

        // keepCallback leaves the callback open after this OK, so later results can go through the
        // context stored on the activity.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void goBack() {
        final Activity activity = (Activity) this.webView.getContext();
        // Cordova does not call execute on the UI thread, so onBackPressed is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    private void goToLogOut() {
        Activity activity = (Activity) this.webView.getContext();
        // Closes this activity and those below it in the task that share its affinity.
        activity.finishAffinity();
    }

    private void goToAcceptConsentForm() {
        Activity activity = (Activity) this.webView.getContext();
        // RESULT_OK reaches whichever activity started this one for a result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void getLoginData(final CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("registerCode", DEUserPreferences.getRegisterCode(this.webView.getContext()));
        result.put("gatewayAddress", DEConnectionManager.getAddress("https://gateway.example/"));
        JSONObject tabFilters = new JSONObject();
        // Compares a fixed string with the flavor constant, so the tab set depends only on that
        // constant. The matching branch hides the inbox and content tabs, and the other shows all
        // four.
        if ("fundamental".equals(DEWhiteLabelFactory.FLAVOR_REDEDALTRO)) {
            tabFilters.put("showInbox", false);
            tabFilters.put("showActivity", true);
            tabFilters.put("showContent", false);
            tabFilters.put("showClassroom", true);
        } else {
            tabFilters.put("showInbox", true);
            tabFilters.put("showActivity", true);
            tabFilters.put("showContent", true);
            tabFilters.put("showClassroom", true);
        }
        result.put("studentTasksTabFilters", tabFilters);

        // The stored menu update string is passed through unchanged under "dataMaintain".
        String menuUpdate = DEUserPreferences.getString(this.webView.getContext(), "MENU_UPDATES");
        result.put("dataMaintain", menuUpdate);
        callbackContext.success(result);
    }
}
