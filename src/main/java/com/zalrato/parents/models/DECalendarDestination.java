/*
 * Models one destination of a calendar event, identified by a scope such as school, class,
 * student, professional or responsible. It also carries a confirmation state and a thumbnail
 * image. load fills the fields from JSON and then tries to read a stored thumbnail. putInView
 * shows that image, or starts a download from thumbnailURL the first time the image status is
 * UNKNOWN. Until the image status is COMPLETED, it shows a built-in avatar chosen by scope and
 * gender. The single image object is shared with the download service, and its service status
 * decides which branch putInView takes.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DECalendarDestination {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;

    /**
     * Confirmation state of the destination; new instances start at NEW.
     */
    public enum ConfirmStatus {
        NEW,
        CONFIRMED,
        DECLINED,
        PENDING_CONFIRM,
        PENDING_DECLINE
    }

    public boolean isConfirmationRequired() {
        return isConfirmationRequired;
    }

    public void setConfirmationRequired(boolean confirmationRequired) {
        isConfirmationRequired = confirmationRequired;
    }

    public boolean isConfirmationOpened() {
        return isConfirmationOpened;
    }

    public void setConfirmationOpened(boolean confirmationOpened) {
        isConfirmationOpened = confirmationOpened;
    }

    public ConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(ConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
    }

    private int idEvent;
    private int idDestination;
    private int idCalendarDestination;
    private String name;
    private String scope;
    private String gender;
    /**
     * A value above zero is what lets loadThumbnailFromSD look up a stored image.
     */
    private int idMedia;                // Id media
    private String thumbnailURL;
    private int idReference;
    private ConfirmStatus confirmStatus;
    private boolean isConfirmationRequired;
    private boolean isConfirmationOpened;
    /**
     * Final and created in the constructor, so the same DEImage keeps the stored bitmap and the
     * download status across putInView calls.
     */
    private final DEImage image;

    /**
     * Defaults: no calendar-destination id, status NEW, and confirmation both required and open
     * until the setters change them.
     */
    public DECalendarDestination() {
        super();

        this.idCalendarDestination = 0;
        this.image = new DEImage();
        this.confirmStatus = ConfirmStatus.NEW;
        isConfirmationRequired = true;
        isConfirmationOpened = true;
    }

    /**
     * Does nothing when idMedia is zero or negative. Otherwise it tags the image with the
     * calendarDestination prefix and this media id before loadFromSD reads it.
     */
    private void loadThumbnailFromSD() {
        if (idMedia > 0) {
            image.setPrefix("calendarDestination");
            image.setIdMedia(idMedia);
            image.loadFromSD(120);
        }
    }

    public int getIdReference() {
        return idReference;
    }

    public String getScope() {
        return scope;
    }

    public int getIdDestination() { return idDestination; }

    /**
     * Values are read through the JSONSafe wrapper, and the JSON key id maps to idDestination. The
     * thumbnail lookup runs last because it needs the idMedia set by this call.
     */
    public final void load(final JSONObject jsonCalendarDestination) throws Exception {
        JSONSafe jsonSafe = new JSONSafe(jsonCalendarDestination);
        this.scope = jsonSafe.getString("scope");
        this.idCalendarDestination = jsonSafe.getInt("idCalendarDestination");
        this.idDestination = jsonSafe.getInt("id");
        this.name = jsonSafe.getString("name");
        this.gender = jsonSafe.getString("gender");
        this.idMedia = jsonSafe.getInt("idMedia");
        this.thumbnailURL = jsonSafe.getString("thumbnailURL");
        this.idReference = jsonSafe.getInt("idReference");

        loadThumbnailFromSD();
    }

    public void putInView(final ImageView view) {
        if (image.getServiceStatus() == DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty()) {
            // The view's context is cast to Activity, so the view has to belong to an Activity for
            // the download to start.
            Activity activity = (Activity)view.getContext();
            DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, image, thumbnailURL);
            service.setTag(this);
            // Setting EXCECUTING before doExecute stops a repeated putInView call from starting a
            // second download while the status stays that way.
            image.setServiceStatus(DEServiceStatus.EXCECUTING);
            service.doExecute();
        }
        // Any status other than COMPLETED, including a download still running, leads to the
        // fallback avatar.
        if (image.getServiceStatus() != DEServiceStatus.COMPLETED) {
            // Fall back to a default avatar chosen by scope and gender
            Context context = view.getContext();
            // This local shadows the image field, so the fallback never replaces the stored or
            // downloaded bitmap.
            DEImage image = null;
            if (this.scope.equals("school")) {
                image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_school_action_black));
            } else if (this.scope.equals("class")) {
                image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_class_action_black));
            } else if (this.scope.equals("student")) {
                // Any gender other than M, including an empty value, takes the female avatar.
                if (this.gender.equals("M")) {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_menino));
                } else {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_menina));
                }
            } else if (this.scope.equals("professional")) {
                if (this.gender.equals("M")) {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_professor));
                } else {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_professora));
                }
            } else if (this.scope.equals("responsible")) {
                if (this.gender.equals("M")) {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_pai));
                } else {
                    image = new DEImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.avatar_mae));
                }
            }
            // An unrecognised scope leaves image null, so the view keeps whatever it showed
            // before.
            if (image != null) {
                view.setImageBitmap(image.getRoundedShapeBitmapImage());
            }
        } else {
            view.setImageBitmap(this.image.getRoundedShapeBitmapImage());
        }
    }

    public String getName() { return  name; }

    /**
     * Writes scope, id, idCalendarDestination and name into the caller's object, under the same
     * key names that load reads.
     */
    public void save(final JSONObject jsonCalendarDestination) throws Exception {
        jsonCalendarDestination.put("scope", this.scope);
        jsonCalendarDestination.put("id", this.idDestination);
        jsonCalendarDestination.put("idCalendarDestination", this.idCalendarDestination);
        jsonCalendarDestination.put("name", this.name);
    }
}
