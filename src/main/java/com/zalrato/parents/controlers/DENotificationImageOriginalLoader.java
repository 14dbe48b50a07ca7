/*
 * Fetches the full-size image of a notification from the "getNotificationContentsRawData"
 * operation. setIdNotification picks the notification and clears any held image. doExecute then
 * sets a stored copy, found by the "recado" prefix and that id and loaded at resolution 2000,
 * before the base executes. If the held image still has an empty prefix after the call, it gets
 * that id and prefix, is saved to storage and is reloaded from there.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerImageGet;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DENotificationImageOriginalLoader extends DEServiceCallerImageGet {

    private final String IMAGE_PREFIX = "recado";
    private final Integer IMAGE_RESOLUTION = 2000;
    
    private Integer idNotification;

    public final Integer getIdNotification() {
        return idNotification;
    }

    public final void setIdNotification(Integer idNotification) {
        this.idNotification = idNotification;
        // Clearing the image keeps one notification's image from standing in for another's.
        setImage(null);
    }

	public DENotificationImageOriginalLoader(Activity activity) {
        super(activity, "responsible", "getNotificationContentsRawData");
    }
	
    @Override
    public void doExecute() {
        DEImage image = new DEImage();
        image.setIdMedia(idNotification);
        image.setPrefix(IMAGE_PREFIX);
        // When a stored copy exists it is set as the image, and super.doExecute still runs
        // afterwards in both cases.
        if (image.existsImage()) {
            image.loadFromSD(IMAGE_RESOLUTION);
            setImage(image);
        }
		super.doExecute();
    }    

    
    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idNotification", idNotification);
        JSONObject json = new JSONObject();
        json.put("registerCode", getRegisterCode());
        json.put("data", data);
        return json;
    }

	@Override
	public void onServiceFinished(DEServiceResponse serviceResponse,
			JSONObject responseJSON) throws Exception {
        // doExecute gives a stored copy the prefix, so an empty prefix here marks an image that
        // did not come from storage. Only such images are saved.
        if (getImage().getPrefix().isEmpty()) {
            try {
                getImage().setIdMedia(idNotification);
                getImage().setPrefix(IMAGE_PREFIX);
                getImage().saveImage();
                getImage().loadFromSD(IMAGE_RESOLUTION);
            } catch (Exception ex) {
                // A failure to save or reload is printed, and the image is kept as received.
                ex.printStackTrace();
            }
        }
	}

}
