package com.zalrato.parents.controlers;

import android.app.Activity;
import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

/**
 * Logs the user out on the server, which drops this device's push token, and then clears the
 * login stored on the device.
 */
public class DELogout extends DEServiceCaller {

	private final Activity activity;

	public DELogout(final Activity activity) {
		super(activity, "loginEmailService", "logout");
		this.activity = activity;
	}

	@Override
	public JSONObject getInputServiceParameter() throws Exception {
		final JSONObject result = new JSONObject();
		result.put("pushDeviceType", DELogin.getDeviceType());
		result.put("pushDeviceToken", DEUserPreferences.getMessagingToken(activity));
		return result;
	}

	@Override
	protected String getServiceAddress() {
		return "https://login-service.example/services/loginEmail/loginEmailService.php";
	}

	@Override
	public void onServiceFinished(final DEServiceResponse response,
			final JSONObject serviceResponse) throws Exception {
		if (response.isResponseOk()) {
			clearLoginParameters(activity);
		}
	}

	/**
	 * Clears the stored login, so the next start asks for it again.
	 */
	public static void clearLoginParameters(final Context context) {
		DEUserPreferences.setRegisterCode(context, "");
		DELogin.setIsMultipleLogin(context, false);
		DELogin.setSchemaName(context, "");
	}
}
