/*
 * Holds one calendar event: load2 fills it from a server JSON object, setters and the move methods
 * edit it while keeping dependent dates in step, and save2 writes it back under the same keys.
 * Destinations carry each recipient's confirmation state, which userShouldAnswer checks against
 * the start date, and reminders and attachment fields travel with the event. putInImageView starts
 * a thumbnail download only while the shared DEImage status is UNKNOWN, and shows a placeholder
 * until that status is COMPLETED with a bitmap. The older load reads a different key set and sorts
 * students into confirmed and absent lists.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.parents.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DECalendarEvent2 {

    public static final String EVENT_IMAGE_PREFIX = "EventImage";
    public static final String SCOPE_CLASS = "Class";
    /**
     * 0 means no media: load2 uses it when idMedia is absent, and clearAttachment resets to it.
     */
    private int idMedia =0 ;
    private String mediaURL = "";
    private String thumbnailURL = "";

    private int idEvent = 0;
    private String name = "";
    private String recurrency = "";
    private String ocurrency = "";
    private String scope = "";
    private String googleCalendarStatus = "";
    private String conferenceLink = "";
    private DEDate startDate = null;
    private DEDate endDate = null;
    /**
     * End of the recurrence; load2 falls back to a copy of startDate when the server sends none,
     * and moveStartDate shifts it along with the start.
     */
    private DEDate recurrencyDate = new DEDate();
    private DETime startTime = null;
    private DETime finishTime = null;
    /**
     * Not final, unlike destinations, because setReminders may swap in another list.
     */
    private ArrayList<DECalendarReminder> reminders = new ArrayList<>();
    /**
     * Final and refilled in place by load2, so a list obtained from getDestinations keeps
     * reflecting later loads and mergeEvent additions.
     */
    private final ArrayList<DECalendarDestination> destinations = new ArrayList<>();
    /**
     * Filled only by load from its confirmations array, with absent taking the entries whose
     * isConfirmed is false; load appends without clearing.
     */
    private final ArrayList<DEStudent> confirmed = new ArrayList<>();
    private final ArrayList<DEStudent> absent = new ArrayList<>();
    private boolean isEditMode = false;
    private boolean isNew = false;
    private boolean isDiaryStatusReporter = false;

    private boolean isAllDay = false;
    /**
     * These defaults are the values that getRecurrencyIndex and getCalendarScopeIndex report as
     * index 0.
     */
    private String idCalendarRecurrency = "none";
    private String idCalendarScope = "student";
    private int idCalendarEventType = 2;
    private String idCalendarEventMaster = "";
    private String idExternal = "";
    private String location = "";
    private boolean isConfirmationRequired = true;
    private boolean isConfirmationOpened = true;
    private DEDate confirmDueDate = new DEDate();

    /**
     * Status of the event itself, kept apart from the status of image, which is what
     * putInImageView reads.
     */
    private DEServiceStatus serviceStatus = DEServiceStatus.UNKNOWN;

    private boolean isActive = true;
    private DEImage image = new DEImage();
    private String description;
    /**
     * When set, save2 sends this file's mime type, path and download address instead of the stored
     * media fields.
     */
    DEUploadFile uploadFile = null;
    private String mimeType = "";
    private DECalendarEventList owner;

    /**
     * Taken from the confirmations object in load2; they stay 0 when that object is absent.
     */
    private int acceptedCount;
    private int declinedCount;
    private int notAnsweredCount;
    private String idCalendarIcon;


    public String getGoogleCalendarStatus() {
        return googleCalendarStatus;
    }
    public String getConferenceLink() {
        return conferenceLink;
    }

    public DEImage getImage() {
        return image;
    }

    public void setImage(DEImage image) {
        this.image = image;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public DEUploadFile getUploadFile() {
        return uploadFile;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUploadFile(DEUploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    /**
     * Maps the recurrence string to a position from 0 to 4, e.g. "month" gives 3; any unknown
     * string gives 0, the same as "none".
     */
    public int getRecurrencyIndex()
    {
        switch(idCalendarRecurrency)
        {
            case "none":
                return 0;
            case "day":
                return 1;
            case "week":
                return 2;
            case "month":
                return 3;
            case "year":
                return 4;
        }
        return 0;
    }

    /**
     * Only 0 and 1 change the scope; any other index leaves the current value, unlike
     * setRecurrencyIndex, which falls back to "none".
     */
    public void setCalendarScopeIndex(int index)
    {
        switch (index)
        {
            case 0:
                idCalendarScope = "student";
                break;
            case 1:
                idCalendarScope = "responsible";
                break;
        }
    }
    /**
     * Unknown scope strings read as 0, the same as "student".
     */
    public int getCalendarScopeIndex()
    {
        switch(idCalendarScope)
        {
            case "student":
                return 0;
            case "responsible":
                return 1;
        }
        return 0;
    }
    /**
     * The default label shares the case-0 branch, so negative or out-of-range indexes reset
     * recurrence to "none".
     */
    public void setRecurrencyIndex(int index)
    {
        switch (index)
        {
            case 0:
            default:
                idCalendarRecurrency = "none";
                break;
            case 1:
                idCalendarRecurrency = "day";
                break;
            case 2:
                idCalendarRecurrency = "week";
                break;
            case 3:
                idCalendarRecurrency = "month";
                break;
            case 4:
                idCalendarRecurrency = "year";
                break;
        }
    }

    public boolean isConfirmationRequired() {
        return isConfirmationRequired;
    }

    public boolean isConfirmationOpened() {
        return isConfirmationOpened;
    }

    public void setConfirmationRequired(boolean confirmationRequired) {
        isConfirmationRequired = confirmationRequired;
    }

    public DEDate getConfirmDueDate() {
        return confirmDueDate;
    }

    public void setConfirmDueDate(DEDate confirmDueDate) {
        this.confirmDueDate = confirmDueDate;
    }
    /**
     * True when at least one destination has confirmation open and required and is still in status
     * NEW, and today is not after startDate; the loop keeps going after a match, but the result
     * can only stay true. startDate must be set once any destination qualifies.
     */
    public boolean userShouldAnswer()
    {
        DEDate today = new DEDate();
        boolean result = false;
        for(DECalendarDestination destination: destinations)
        {
            if(destination.isConfirmationOpened() && destination.isConfirmationRequired() && destination.getConfirmStatus() == DECalendarDestination.ConfirmStatus.NEW)
            {
                // Dates are compared as DEDate.toString text, and <= 0 keeps the start day itself
                // answerable.
                if(today.toString().compareTo(startDate.toString()) <= 0) {
                            result = true;
                }

            }
        }
        return result;
    }

    /**
     * Keys read with plain get calls are mandatory and throw when missing; only those guarded by
     * has get defaults. The checks for the literal "null" catch JSON nulls, which org.json returns
     * from getString as that text.
     */
    public void load2(JSONObject jsonEvent) throws Exception
    {
        idEvent = jsonEvent.getInt("idCalendarEvent");
        name = jsonEvent.getString("name");
        location = jsonEvent.getString("location");
        startTime = new DETime(jsonEvent.getString("startTime"));
        finishTime = new DETime(jsonEvent.getString("endTime"));
        description = jsonEvent.getString("description");
        startDate = new DEDate(jsonEvent.getString("startDate"));
        endDate = new DEDate(jsonEvent.getString("endDate"));
        idMedia = jsonEvent.has("idMedia") ? jsonEvent.getInt("idMedia") : 0;
        isAllDay = jsonEvent.getBoolean("isAllDay");
        idCalendarRecurrency = jsonEvent.getString("idCalendarRecurrency");
        idCalendarEventType = jsonEvent.getInt("idCalendarType");
        idCalendarScope = jsonEvent.getString("idCalendarScope");
        idCalendarEventMaster = jsonEvent.getString("idCalendarEventMaster");
        isActive = jsonEvent.has("isActive") ? jsonEvent.getBoolean("isActive"): true;
        googleCalendarStatus = jsonEvent.has("googleCalendarStatus") ? jsonEvent.getString("googleCalendarStatus"): "";
        conferenceLink = jsonEvent.has("conferenceLink") ? jsonEvent.getString("conferenceLink"): "";
        thumbnailURL = jsonEvent.getString("thumbnailURL");
        mediaURL = jsonEvent.getString("mediaURL");
        mimeType = jsonEvent.getString("mimeType");
        // The server sends a read flag, so the event counts as new when it has not been read.
        isNew = !jsonEvent.getBoolean("isRead");
        idCalendarIcon = jsonEvent.getString("idCalendarIcon");

        // All-day events ignore the times that were sent and span the whole day from 00:00 to
        // 23:59.
        if(isAllDay)
        {
            startTime = new DETime("00:00");
            finishTime = new DETime("23:59");
        }
        if(jsonEvent.has("confirmations")) {
            JSONObject jsonConfirmations = jsonEvent.getJSONObject("confirmations");
            acceptedCount = jsonConfirmations.getInt("confirmed");
            declinedCount = jsonConfirmations.getInt("notConfirmed");
            notAnsweredCount = jsonConfirmations.getInt("notAnswered");
        }


        // The master id ends up empty rather than null or "null", so save2 sends an empty string
        // in those cases.
        if(idCalendarEventMaster == null || idCalendarEventMaster.isEmpty() || idCalendarEventMaster.equals("null")) {
            idCalendarEventMaster = "";
        }
        idExternal = jsonEvent.getString("idExternal");
        if(idExternal != null && idExternal.equals("null")) {
            idExternal = "";
        }

        // Read again here so that the "null" clean-up below also covers the value read earlier.
        location = jsonEvent.getString("location");
        if(location == null || location.equals("null")) {
            location = "";
        }
        // With no recurrence end, recurrencyDate becomes a new DEDate built from startDate's text.
        String recEndDateStr = jsonEvent.getString("recurrencyEndDate");
        if(recEndDateStr.isEmpty() || recEndDateStr.equals("null")) {
            recurrencyDate = new DEDate(startDate.toString());
        }
        else {
            recurrencyDate = new DEDate(recEndDateStr);
        }

        isConfirmationRequired = jsonEvent.getBoolean("isConfirmationRequired");
        isConfirmationOpened = jsonEvent.getBoolean("isConfirmationOpened");
        confirmDueDate = new DEDate(jsonEvent.getString("confirmDueDate"));

        // When both "destinations" and "destination" are present, the later block clears this
        // list, so only the single destination survives.
        if(jsonEvent.has("destinations")) {
            destinations.clear();
            JSONArray jsonDestinations = jsonEvent.getJSONArray("destinations");
            for (int i = 0; i < jsonDestinations.length(); i++) {
                DECalendarDestination destination = new DECalendarDestination();
                JSONObject jsonDestination = jsonDestinations.getJSONObject(i);
                destination.load(jsonDestination);
                destinations.add(destination);
            }
        }
        // The single destination takes its status from the event-level confirmationStatus; any
        // other text leaves whatever status its own load set. It also copies the event's
        // confirmation flags, because userShouldAnswer reads them from each destination.
        if(jsonEvent.has("destination")) {
            destinations.clear();
            JSONObject jsonDestination = jsonEvent.getJSONObject("destination");
            DECalendarDestination destination = new DECalendarDestination();
            destination.load(jsonDestination);
            String status = jsonEvent.getString("confirmationStatus");
            switch(status)
            {
                case "confirmed":
                    destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.CONFIRMED);
                    break;
                case "declined":
                    destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.DECLINED);
                    break;
                case "pending":
                    destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.NEW);
                    break;
            }
            destination.setIdEvent(idEvent);
            destination.setConfirmationOpened(isConfirmationOpened);
            destination.setConfirmationRequired(isConfirmationRequired);
            destinations.add(destination);
        }

        // Without a reminders key, the previous list is kept as it is.
        if(jsonEvent.has("reminders")) {
            reminders.clear();
            JSONArray jsonReminders = jsonEvent.getJSONArray("reminders");
            for (int i = 0; i < jsonReminders.length(); i++) {
                DECalendarReminder reminder = new DECalendarReminder();
                JSONObject jsonReminder = jsonReminders.getJSONObject(i);
                reminder.load(jsonReminder);
                reminders.add(reminder);
            }
        }
    }
    public void loadReport(JSONObject jsonEvent) throws Exception
    {

    }

    public int getAcceptedCount() {
        return acceptedCount;
    }

    public int getDeclinedCount() {
        return declinedCount;
    }

    public int getNotAnsweredCount() {
        return notAnsweredCount;
    }

    /**
     * The download starts only for a usable thumbnail URL while the image status is UNKNOWN;
     * setting EXCECUTING before doExecute stops repeat calls for the same image from starting
     * another request. The view's context must be an Activity, or the cast throws.
     */
    public void putInImageView(ImageView imageView) {

        if(thumbnailURL != null && !thumbnailURL.isEmpty() && !thumbnailURL.equals("null") && image.getServiceStatus() == DEServiceStatus.UNKNOWN)
        {
            DEServiceCallerURLImageGet serviceCallerURLImageGet = new DEServiceCallerURLImageGet((Activity) imageView.getContext(), image, thumbnailURL);
            serviceCallerURLImageGet.setTag(this);
            image.setServiceStatus(DEServiceStatus.EXCECUTING);
            serviceCallerURLImageGet.doExecute();
        }

        // For any status other than COMPLETED, or a COMPLETED image with no bitmap, the attachment
        // icon is shown.
        if(image.getServiceStatus() == DEServiceStatus.COMPLETED)
        {
            if(image.getBitmapImage() != null) {
                imageView.setImageBitmap(image.getBitmapImage());
            }
            else {
                imageView.setImageResource(R.drawable.ic_attachment);
            }
        }
        else {
            imageView.setImageResource(R.drawable.ic_attachment);
        }
    }

    /**
     * An empty URL, or the text "null" left by load2, counts as no attachment.
     */
    public boolean hasAttachment() {
        return mediaURL != null && (!mediaURL.isEmpty() && !mediaURL.equals("null"));
    }


    /**
     * startDate, endDate and recurrencyDate must be non-null, since their toString is called.
     * Destinations and reminders are always written, as empty arrays when there are none.
     */
    public void save2(JSONObject json) throws Exception {
        json.put("idCalendarEvent", idEvent);
        json.put("name", name);
        json.put("location", location);
        json.put("startTime", startTime);
        json.put("endTime", finishTime);
        json.put("description", description);
        json.put("startDate", startDate.toString());
        json.put("endDate", endDate.toString());
        json.put("isAllDay", isAllDay);
        json.put("idCalendarRecurrency", idCalendarRecurrency);
        json.put("recurrencyEndDate", recurrencyDate.toString());
        json.put("isConfirmationRequired", isConfirmationRequired);
        json.put("confirmDueDate", confirmDueDate);
        json.put("idCalendarType", idCalendarEventType);
        json.put("idCalendarScope", idCalendarScope);
        json.put("googleCalendarStatus", googleCalendarStatus);
        json.put("conferenceLink", conferenceLink);
        json.put("idCalendarEventMaster", idCalendarEventMaster);
        json.put("idExternal", idExternal);
        json.put("location", location);
        json.put("isActive", isActive);
        json.put("idCalendarIcon", idCalendarIcon);

        // A pending upload wins over stored media: the thumbnail URL is sent blank and the media
        // URL becomes the upload's download address.
        if(uploadFile != null) {
            json.put("mimeType", uploadFile.getMimeType());
            json.put("filePath", uploadFile.getFilePath());
            json.put("thumbnailURL", "");
            json.put("mediaURL", uploadFile.getDownloadAddress());
        }
        else {
            json.put("thumbnailURL", thumbnailURL);
            json.put("mediaURL", mediaURL);
            json.put("mimeType", mimeType);
        }

        JSONArray jsonDestinations = new JSONArray();
        for(DECalendarDestination destination : destinations)
        {
            JSONObject jsonDestination = new JSONObject();
            destination.save(jsonDestination);
            jsonDestinations.put(jsonDestination);
        }
        json.put("destinations", jsonDestinations);

        JSONArray jsonReminders = new JSONArray();
        for(DECalendarReminder reminder : reminders)
        {
            JSONObject jsonReminder = new JSONObject();
            reminder.save(jsonReminder);
            jsonReminders.put(jsonReminder);
        }
        json.put("reminders", jsonReminders);
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setLocation(String newLocation) {
        location = newLocation;
    }

    /**
     * Leaves owner null, so getOwner returns null.
     */
    public DECalendarEvent2() {

    }

    /**
     * Ties the event to the list that holds it; within this class, owner is only read back by
     * getOwner.
     */
    public DECalendarEvent2(DECalendarEventList _owner) {
        super();
        owner = _owner;

    }

    /**
     * Both dates get today. The start time keeps the hour of a new DETime with minutes at 0, and
     * the finish time is one hour later: if the new DETime holds 14:37, the event runs from 14:00
     * to 15:00. Reminders are replaced with two defaults, while recurrencyDate and confirmDueDate
     * keep their values.
     */
    public void newDefaultEvent() {
        DEDate today = new DEDate();
        startDate = today;
        endDate = new DEDate();

        startTime = new DETime();
        startTime.setMinute(0);
        finishTime = new DETime();
        finishTime.setMinute(0);
        finishTime.setHour(finishTime.getHour()+1);

        reminders.clear();
        reminders.add(new DECalendarReminder(60));
        reminders.add(new DECalendarReminder(1440));
    }

    public ArrayList<DECalendarDestination> getDestinations() {
        return destinations;
    }

    public ArrayList<DECalendarReminder> getReminders() {
        return reminders;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }

    public int getIdMedia() {
        return idMedia;
    }

    /**
     * Reads an older key set, and endDate and the other load2-only fields are not set here.
     * Students are looked up by idStudent, and confirmations for ids missing from the array are
     * skipped.
     */
    public void load(JSONObject jsonEvent, SparseArray<DEStudent> students) throws JSONException {

        idEvent = jsonEvent.getInt("idEvent");
        name = jsonEvent.getString("name");

        startDate = new DEDate(jsonEvent.getString("startDate"));
        recurrency = jsonEvent.getString("recurrency");
        ocurrency = jsonEvent.getString("ocurrency");
        startTime = new DETime(jsonEvent.getString("startTime"));
        finishTime = new DETime(jsonEvent.getString("finishTime"));
        isDiaryStatusReporter = jsonEvent.getBoolean("isDiaryStatusReporter");
        scope = jsonEvent.getString("scope");
        // Both flags are optional and default to false.
        isNew = jsonEvent.has("isNew") ? jsonEvent.getBoolean("isNew") : false;
        isEditMode = jsonEvent.has("isEditMode") ? jsonEvent.getBoolean("isEditMode") : false;

        JSONArray confirmations = jsonEvent.getJSONArray("confirmations");
        for(int iConfirmation = 0; iConfirmation < confirmations.length(); iConfirmation++)
        {
            JSONObject jsonConfirmation = confirmations.getJSONObject(iConfirmation);
            int idStudent = jsonConfirmation.getInt("idStudent");
            boolean isConfirmed = jsonConfirmation.getBoolean("isConfirmed");

            DEStudent student = students.get(idStudent);
            if(student != null) {
                if (isConfirmed)
                    confirmed.add(student);
                else
                    absent.add(student);
            }

        }
    }

    public final int getIdEvent() {
        return idEvent;
    }

    /**
     * Giving the event an id also marks it as not new.
     */
    public final void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
        this.isNew = false;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final DEDate getStartDate() {
        return startDate;
    }

    public DEDate getEndDate() {
        return endDate;
    }

    /**
     * When the new end is earlier than the start, the start is moved to a copy of the end, so the
     * start never follows the end after this call; startDate must already be set.
     */
    public void setEndDate(DEDate endDate) {
        this.endDate = endDate;
        if(endDate.toCalendar().getTimeInMillis() < startDate.toCalendar().getTimeInMillis())
            startDate = new DEDate(endDate.toString());
    }

    public DEDate getRecurrencyDate() {
        return recurrencyDate;
    }

    public void setRecurrencyDate(DEDate recurrencyDate) {
        this.recurrencyDate = recurrencyDate;
    }

    /**
     * There is no check against endDate here, so a start after the end is accepted.
     */
    public final void setStartDate(DEDate startDate) {
        this.startDate = startDate;
    }

    public final DETime getStartTime() {
        return startTime;
    }

    public final void setStartTime(DETime startTime) {
        this.startTime = startTime;
    }

    public final DETime getFinishTime() {
        return finishTime;
    }

    public final void setFinishTime(DETime finishTime) {
        this.finishTime = finishTime;
    }

    public ArrayList<DEStudent> getConfirmed() {
        return confirmed;
    }

    public ArrayList<DEStudent> getAbsent() {
        return absent;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public DECalendarEventList getOwner() {
        return owner;
    }

    public DEServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(DEServiceStatus status) {
        serviceStatus = status;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setRecurrency(String recurrency) {
        this.recurrency = recurrency;
    }

    public void setOcurrency(String ocurrency) {
        this.ocurrency = ocurrency;
    }

    public String getScope() {
        return scope;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public void setReminders(ArrayList<DECalendarReminder> reminders) {
        this.reminders = reminders;
    }

    /**
     * Keeps every span measured from the old start, moving the end date, confirmation due date and
     * recurrence end by the same amount. E.g. with the end two days after the start and the due
     * date one day before it, moving the start forward five days puts the end at the old start
     * plus seven and the due date at the old start plus four. Spans are taken in milliseconds, so
     * all four old dates must be set.
     */
    public void moveStartDate(DEDate newStartDate) {
        long period = endDate.toCalendar().getTimeInMillis() - startDate.toCalendar().getTimeInMillis();
        long confirmPeriod = confirmDueDate.toCalendar().getTimeInMillis() - startDate.toCalendar().getTimeInMillis();
        long recurrencyPeriod = recurrencyDate.toCalendar().getTimeInMillis()- startDate.toCalendar().getTimeInMillis();
        startDate = newStartDate;
        Calendar calNewEndDate = newStartDate.toCalendar();
        calNewEndDate.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + period);
        endDate = new DEDate(calNewEndDate);
        Calendar calConfirmDueDate = newStartDate.toCalendar();
        calConfirmDueDate.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + confirmPeriod);
        confirmDueDate = new DEDate(calConfirmDueDate);
        Calendar calRecurrencyDate = newStartDate.toCalendar();
        calRecurrencyDate.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + recurrencyPeriod);
        recurrencyDate = new DEDate(calRecurrencyDate);
    }

    /**
     * Moves the finish by the same shift as the start, so the length stays: 09:00–10:30 moved to
     * 11:00 is a shift of two hours, giving a finish of 12:30. The shift is applied on endDate's
     * calendar but only hour and minute are kept, so a finish pushed past midnight wraps, e.g.
     * 23:00 plus two hours becomes 01:00, while endDate stays unchanged.
     */
    public void moveStartTime(DETime newStartTime) {
        Calendar calStart = startDate.toCalendar();
        calStart.set(Calendar.HOUR_OF_DAY, startTime.getHour());
        calStart.set(Calendar.MINUTE,startTime.getMinute());

        Calendar calNewStart = startDate.toCalendar();
        calNewStart.set(Calendar.HOUR_OF_DAY, newStartTime.getHour());
        calNewStart.set(Calendar.MINUTE,newStartTime.getMinute());

        long periodMillis = calNewStart.getTimeInMillis() - calStart.getTimeInMillis();

        Calendar calFinishTime = endDate.toCalendar();
        calFinishTime.set(Calendar.HOUR_OF_DAY, finishTime.getHour());
        calFinishTime.set(Calendar.MINUTE, finishTime.getMinute());
        // finishTime is changed in place, so any other holder of the same DETime object sees the
        // new value.
        calFinishTime.add(Calendar.MILLISECOND,(int)periodMillis);
        finishTime.setHour(calFinishTime.get(Calendar.HOUR_OF_DAY));
        finishTime.setMinute(calFinishTime.get(Calendar.MINUTE));

            // Done last, because the shift above is measured from the old startTime.
            startTime = newStartTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIdCalendarEventType() {
        return idCalendarEventType;
    }

    public void setIdCalendarEventType(int idCalendarEventType) {
        this.idCalendarEventType = idCalendarEventType;
    }

    /**
     * Afterwards hasAttachment is false and save2 sends empty media fields unless a new upload is
     * set; mimeType is left as it was.
     */
    public void clearAttachment() {
        uploadFile = null;
        mediaURL = "";
        thumbnailURL = "";
        idMedia = 0;
    }


    /**
     * Editable through the end day inclusive, using the same string comparison as
     * userShouldAnswer; endDate must be set.
     */
    public boolean isEditable() {
        DEDate today = new DEDate();
        return today.toString().compareTo(endDate.toString()) <= 0;
    }

    /**
     * Only the other event's first destination is taken, so that event must have at least one.
     */
    public void mergeEvent(DECalendarEvent2 event) {
        destinations.add(event.destinations.get(0));
    }

    /**
     * idCalendarIcon is set only by load2, and a switch on a null String throws, so call this
     * after load2. Unknown values show the generic calendar icon.
     */
    public void iconToView(ImageView imageView) {
        switch(idCalendarIcon)
        {
            case "holiday":
                imageView.setImageResource(R.drawable.ic_event_holiday);
                break;
            case "vacation":
                imageView.setImageResource(R.drawable.ic_event_vacation);
                break;
            case "anniversary":
                imageView.setImageResource(R.drawable.ic_event_birthday);
                break;
            case "commemorative":
                imageView.setImageResource(R.drawable.ic_event_festive);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_main_calendar_black);
        }
    }
}
