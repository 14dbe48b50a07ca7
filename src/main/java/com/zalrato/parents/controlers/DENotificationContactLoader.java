/*
 * Loads notification contacts from the "getNotificationContactsV2" operation. The request carries
 * an optional search term and asks for thumbnail URLs. On an OK reply, the data array fills a
 * contacts object created with the activity. The contact list's progress bar is then hidden, if
 * the current layout contains one.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;
import android.view.View;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DENotificationContacts;

import org.json.JSONObject;

public class DENotificationContactLoader extends DEServiceCaller {

    private final DENotificationContacts contacts;

    /**
     * Empty by default. Set it before executing, because it is read only when the parameters are
     * built.
     */
    private String searchTerm = "";
    public void setSearchTerm(String term) {
        searchTerm = term;
    }

    public DENotificationContactLoader(Activity activity) {
        super(activity, "responsible", "getNotificationContactsV2");
        contacts = new DENotificationContacts(activity);
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("thumbnailURL", true);
        json.put("searchTerm", searchTerm);
        return json;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseJSON) throws Exception {
        contacts.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            contacts.load(new JSONSafe(responseJSON).getJSONArray("data"));
            // The view is looked up first, so screens without this progress bar do not fail. On a
            // failed reply the bar is left as it was.
            if(activity.findViewById(R.id.progressBarNotificationContactList) != null)
            	activity.findViewById(R.id.progressBarNotificationContactList).setVisibility(View.GONE);
        }
    }

    public final DENotificationContacts getContacts() {
        return contacts;
    }

}
