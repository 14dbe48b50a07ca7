/*
 * Polls the "getMainMenuUpdates" operation for main-menu updates. It sends the register code, a
 * fixed calendar version, and the push device type and messaging token. On an OK reply it loads
 * the updates, sets Android alarms from them, and starts a school image download when the stored
 * image is stale or missing. Last, it caches the updates as JSON in user preferences under
 * "MENU_UPDATES".
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;

import org.json.JSONObject;

public class DEMenuUpdatesLoader extends DEServiceCaller {
    private final DEMenuUpdates menuUpdates = new DEMenuUpdates();

    public DEMenuUpdatesLoader(Activity activity) {
        super(activity, "responsible", "getMainMenuUpdates");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("calendarVersion", "2.0");
        json.put("pushDeviceType", DELogin.getDeviceType());
        // The token is read from preferences each time parameters are built, so every poll sends
        // the current value.
        json.put("pushDeviceToken", DEUserPreferences.getMessagingToken(activity));
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        menuUpdates.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {

            menuUpdates.load(responseJSON.getJSONObject("data"));
            // An exception while setting alarms is swallowed, so the school image check and the
            // preference cache below still run.
            try {
                menuUpdates.setAndroidAlarms(activity);
            }
            catch (Exception exception) {

            }

            // An update is needed when the stored image number differs from the id in the reply,
            // or when the image file is absent. Either condition alone is enough.
            boolean schoolImageUpdateRequired = !(new DEDatabaseParents(activity).getImageNo().equals(menuUpdates.getIdSchoolImage())) || !DESchoolImageHelper.imageFileExists();
            if (schoolImageUpdateRequired) {
                // An empty URL means no download, even when an update is needed.
                if (!menuUpdates.getSchoolMediaURL().isEmpty()) {
                    DEImage schoolImage = new DEImage();
                    // The download is tagged with the helper's fixed school image id, not with the
                    // id from the reply.
                    schoolImage.setIdMedia(DESchoolImageHelper.SCHOOL_IMAGE_ID);
                    new DEServiceCallerURLImageGet(activity, schoolImage, menuUpdates.getSchoolMediaURL()).doExecute();
                }
            }

            // Runs only on an OK reply, so a failed poll leaves the previously cached copy in
            // place.
            DEUserPreferences.setString(activity, "MENU_UPDATES", menuUpdates.save().toString());

        }
    }

    public DEMenuUpdates getMenuUpdates() {
        return menuUpdates;
    }
}
