/*
 * Holds the state behind the app's menus: unread counters, feature and permission flags, trip,
 * survey, consent and data-update details, plus the user's confirmed calendar events as alarm
 * entries. load fills the fields from a JSON object. save writes them back under keys that load
 * reads again, so the object can be cached as JSON and rebuilt later. setAndroidAlarms cancels the
 * reminders scheduled from the previously stored alarm list, schedules one or two reminders per
 * current alarm through AlarmManager, and then stores the current list in user preferences under
 * CALENDAR_ALARMS_TAG. cancelAndroidAlarms reads that stored list to know how many request codes
 * to clear, so it must see the list from the previous scheduling run.
 */
package com.zalrato.parents.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.parents.alarms.AlarmReceiver;
import com.zalrato.parents.alarms.AlarmReceiver2;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields start with usable defaults, so getters return sensible values before load runs,
 * except idSchoolImage, consentFormDaysOfFirstView and the fields without initializers.
 */
public class DEMenuUpdates {

    /**
     * Only set and read through its accessors; load and save do not touch it.
     */
    private DEServiceResponse serviceResponse;
    /**
     * Counters start at 0; load overwrites the first three from required keys and timelineCount
     * and classRoomCount from optional keys defaulting to 0.
     */
    private Integer notificationCount = 0;
    private Integer calendarCount = 0;
    private Integer diaryCount = 0;
    private Integer classRoomCount = 0;
    private Integer idSchoolImage;
    /**
     * Permission flags start true and change only when load sees an authorizations object; inside
     * that object a missing key means false.
     */
    private boolean enableMaintainMedicines = true;
    private boolean enableSendNotification = true;
    private boolean enablePublishTimeline = true;
    private boolean enableNotificationSendStudent = true;
    private boolean enableStudentDataMaintain = true;
    private boolean enableStudentPictureMaintain = true;
    private boolean enableStudentAlergyMaintain = true;
    private boolean enableStudentPickerMaintain = true;
    private boolean enableCheckin = true;
    private boolean forceCheckin = false;
    private boolean enableResponsibleDataMaintain = true;
    private boolean enableResponsiblePictureMaintain = true;
    private boolean enableSendAudio = true;
    private boolean enableReportCard = false;
    /**
     * Null until load runs; getReportCardCount reports null as 0.
     */
    private Integer reportCardCount;
    private boolean isStudentLogin = false;
    /**
     * Report card button placement: load takes it from the data, or derives MAIN_BUTTON or HIDE
     * from enableReportCard, and a student login forces MAIN_BUTTON.
     */
    private String reportCardIdButtonSetting = "";
    private boolean isPaymentAlert = false;
    private String paymentURL = "";
    private String schoolMediaURL = "";
    private Integer timelineCount = 0;
    private boolean showTripFinished = false;
    private boolean isActiveTrip = false;
    /**
     * Kept at 0 whenever isActiveTrip is false.
     */
    private int idTrip = 0;
    private boolean enableMedicineGuidelines = false;
    private boolean enableAccessControl = false;
    private boolean enableGoogleClassroom = false;
    private String medicineguidelinesTitle = "";
    private String medicineGuidelinesUrl = "";
    private String medicineGuidelinesFileName = "";
    private boolean isReviewEnabled;
    private boolean isContactDataUpdateRequired;
    private boolean isMultipleLogin;
    private boolean showLoginEmailAlert;
    private boolean isLoginEmailMandatory;
    private boolean requestDataIsPhoneRequired;
    private boolean requestDataIsEmailRequired;
    private String dataUpdateType;

    private String requestDataUpdateTitle = "";
    private String requestDataUpdateText = "";

    /**
     * Unread counts keyed by idPostType; save writes them as an array of objects with idPostType
     * and unreadCount, the same shape load reads.
     */
    private final SparseArray<Integer> timelineTypeCount = new SparseArray<>();
    /**
     * Null when the data had no pendingSurveys key; save then leaves the key out, so reloading the
     * saved JSON yields null again.
     */
    private JSONArray pendingSurveys;
    private JSONArray subsidiaries = new JSONArray();


    private String consentFormUserState = "";
    private Integer consentFormDaysOfFirstView;

    private boolean isFinancialResponsible;
    private boolean isAcademicResponsible;

    private String layoutTheme;

    private boolean isTokenExpired;
    /**
     * Placeholder only until load, which always replaces it, building the DEDate from an empty
     * string when nextDueDate is absent.
     */
    private DEDate nextDueDate = new DEDate("20000101");

    /**
     * Each alarm's position in this list is the alarmIndex extra of the reminders scheduled for
     * it.
     */
    private final ArrayList<DECalendarEventAlarm> alarms = new ArrayList<>();
    private int unreadDocuments = 0;


    /**
     * @return the nextDueDate
     */
    public DEDate getNextDueDate() {
        return nextDueDate;
    }

    public String getDataUpdateType() {
        return dataUpdateType;
    }

    public JSONArray getSubsidiaries() {
        return subsidiaries;
    }

    public boolean isReviewEnabled() {
        return isReviewEnabled;
    }

    public String getConsentFormUserState() {
        return consentFormUserState;
    }

    public Integer getconsentFormDaysOfFirstView() {
        return consentFormDaysOfFirstView;
    }

    public String getRequestDataUpdateTitle() {
        return requestDataUpdateTitle;
    }

    public String getRequestDataUpdateText() {
        return requestDataUpdateText;
    }

    public boolean isRequestDataIsPhoneRequired() {
        return requestDataIsPhoneRequired;
    }

    public boolean isRequestDataIsEmailRequired() {
        return requestDataIsEmailRequired;
    }

    public boolean isContactDataUpdateRequired() {
        return isContactDataUpdateRequired;
    }

    public String getLayoutTheme() {
        return layoutTheme;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public boolean isPaymentAlert() {
        return isPaymentAlert;
    }

    /**
     * Returns the field itself, so changes made by a caller affect what setAndroidAlarms schedules
     * and what save writes.
     */
    public ArrayList<DECalendarEventAlarm> getAlarms() {
        return alarms;
    }

    public boolean isFinancialResponsible() {
        return isFinancialResponsible;
    }

    public boolean isTokenExpired() {
        return isTokenExpired;
    }

    public void setFinancialResponsible(boolean financialResponsible) {
        isFinancialResponsible = financialResponsible;
    }

    public boolean isAcademicResponsible() {
        return isAcademicResponsible;
    }

    public void setAcademicResponsible(boolean academicResponsible) {
        isAcademicResponsible = academicResponsible;
    }

    public boolean isCheckinForced() {
        return forceCheckin;
    }

    public boolean isCheckinEnabled() {
        return enableCheckin;
    }

    public boolean isAccessControlEnabled() {
        return enableAccessControl;
    }
    public boolean isGoogleClassroomEnabled() {
        return enableGoogleClassroom;
    }
    public JSONArray getPendingSurveys() {
        return pendingSurveys;
    }

    public boolean isEnableMedicineGuidelines() {
        return enableMedicineGuidelines;
    }

    public boolean isStudentLogin() {
        return isStudentLogin;
    }

    public String getMedicineguidelinesTitle() {
        return medicineguidelinesTitle;
    }

    public String getMedicineGuidelinesUrl() {
        return medicineGuidelinesUrl;
    }

    public String getMedicineGuidelinesFileName() {
        return medicineGuidelinesFileName;
    }

    public boolean isEnableMaintainMedicines() {
        return enableMaintainMedicines;
    }

    public boolean isEnableSendNotification() {
        return enableSendNotification;
    }

    public boolean isEnablePublishTimeline() {
        return enablePublishTimeline;
    }

    public boolean isEnableNotificationSendStudent() {
        return enableNotificationSendStudent;
    }

    public boolean isEnableStudentDataMaintain() {
        return enableStudentDataMaintain;
    }

    public boolean isEnableStudentPictureMaintain() {
        return enableStudentPictureMaintain;
    }

    public boolean isEnableStudentAlergyMaintain() {
        return enableStudentAlergyMaintain;
    }

    public boolean isEnableStudentPickerMaintain() {
        return enableStudentPickerMaintain;
    }

    public boolean isEnableResponsibleDataMaintain() {
        return enableResponsibleDataMaintain;
    }

    public boolean isEnableResponsiblePictureMaintain() {
        return enableResponsiblePictureMaintain;
    }

    public boolean isEnableSendAudio() {
        return enableSendAudio;
    }

    public Integer getReportCardCount() {
        return (reportCardCount != null) ? reportCardCount : 0;
    }

    public boolean isReportCardEnabled() {
        return enableReportCard;
    }

    public String getReportCardIdButtonSetting() {
        return reportCardIdButtonSetting;
    }


    /**
     * counts and idSchoolImage use getInt without a has check, so a missing key throws
     * JSONException and stops the load part way; the other keys are optional. Booleans use has
     * plus getBoolean, so an absent key gives false.
     */
    public void load(JSONObject data) throws Exception {
        setCalendarCount(data.getInt("calendarCount"));
        setDiaryCount(data.getInt("diaryCount"));
        setNotificationCount(data.getInt("notificationCount"));
        idSchoolImage = data.getInt("idSchoolImage");
        timelineCount = data.has("timelineCount") ? data.getInt("timelineCount") : 0;
        classRoomCount = data.has("studentTasksNotificationsCount") ? data.getInt("studentTasksNotificationsCount") : 0;
        isPaymentAlert = data.has("isPaymentAlert") && data.getBoolean("isPaymentAlert");
        pendingSurveys = data.has("pendingSurveys") ? data.getJSONArray("pendingSurveys") : null;
        paymentURL = data.has("paymentURL") ? data.getString("paymentURL") : "";
        schoolMediaURL = data.has("schoolMediaURL") ? data.getString("schoolMediaURL") : "";
        unreadDocuments = data.has("unreadDocuments") ?  data.getInt("unreadDocuments") : 0;
        enableAccessControl = data.has("isAccessControlEnabled") && data.getBoolean("isAccessControlEnabled");
        enableGoogleClassroom = data.has("isGoogleClassroomEnabled") && data.getBoolean("isGoogleClassroomEnabled");
        enableReportCard = data.has("isReportCardEnabled") && data.getBoolean("isReportCardEnabled");
        isStudentLogin = data.has("isStudentLogin") && data.getBoolean("isStudentLogin");
        enableCheckin = data.has("isCheckinEnabled") && data.getBoolean("isCheckinEnabled");
        forceCheckin = data.has("forceCheckin") && data.getBoolean("forceCheckin");
        isReviewEnabled = data.has("isReviewEnabled") && data.getBoolean("isReviewEnabled");
        isContactDataUpdateRequired = data.has("isContactDataUpdateRequired") && data.getBoolean("isContactDataUpdateRequired");
        // Defaults to responsible when the key is missing.
        dataUpdateType = data.has("dataUpdateType") ? data.getString("dataUpdateType") : "responsible";

        requestDataUpdateTitle = data.has("requestTitle") ? data.getString("requestTitle") : "";
        requestDataUpdateText = data.has("requestDescription") ? data.getString("requestDescription") : "";

        requestDataIsPhoneRequired = data.has("isPhoneRequired") && data.getBoolean("isPhoneRequired");
        requestDataIsEmailRequired = data.has("isEmailRequired") && data.getBoolean("isEmailRequired");

        isMultipleLogin = data.has("isMultipleLogin") && data.getBoolean("isMultipleLogin");
        showLoginEmailAlert = data.has("showLoginEmailAlert") && data.getBoolean("showLoginEmailAlert");
        isLoginEmailMandatory = data.has("isLoginEmailMandatory") && data.getBoolean("isLoginEmailMandatory");

        // A missing key resets subsidiaries to an empty array rather than keeping the previous
        // one.
        subsidiaries = data.has("subsidiaries") ? data.getJSONArray("subsidiaries") : new JSONArray();

        consentFormUserState = data.has("consentFormUserState") ? data.getString("consentFormUserState") : "";
        // Missing means 0, so after load the getter never returns null.
        consentFormDaysOfFirstView = data.has("consentFormDaysOfFirstView") ? data.getInt("consentFormDaysOfFirstView") : 0;

        isFinancialResponsible = data.has("isFinancialResponsible") && data.getBoolean("isFinancialResponsible");
        isAcademicResponsible = data.has("isAcademicResponsible") && data.getBoolean("isAcademicResponsible");
        // Defaults to default when the key is missing.
        layoutTheme = data.has("layoutTheme") ? data.getString("layoutTheme") : "default";
        isTokenExpired = data.has("isTokenExpired") && data.getBoolean("isTokenExpired");

        String myNextDueDate = data.has("nextDueDate") ? data.getString("nextDueDate") : "";
        this.nextDueDate = new DEDate(myNextDueDate);

        // reportReportCardCount is required only when the data enables report cards. This runs
        // before the student-login override, so a student login whose data disables report cards
        // still gets a count of 0.
        reportCardCount = (enableReportCard) ? data.getInt("reportReportCardCount") : 0;

        if (data.has("reportCardIdButtonSetting")) {
            reportCardIdButtonSetting = data.getString("reportCardIdButtonSetting");
        } else {
            // With no explicit setting, enabled report cards go on the main button and disabled
            // ones are hidden.
            reportCardIdButtonSetting = (enableReportCard)?"MAIN_BUTTON":"HIDE";
        }

        // A student login shows report cards on the main button whatever the data says about the
        // flag or the setting.
        if (isStudentLogin) {
            reportCardIdButtonSetting = "MAIN_BUTTON";
            enableReportCard = true;
        }

        // Without authorizations every permission flag keeps its current value (true on a new
        // object); with it each flag is read afresh.
        if (data.has("authorizations")) {
            JSONObject menusAuthorizations = data.getJSONObject("authorizations");

            enableMaintainMedicines = menusAuthorizations.has("medicine.maintain") && menusAuthorizations.getBoolean("medicine.maintain");
            enablePublishTimeline = menusAuthorizations.has("timeline.publish") && menusAuthorizations.getBoolean("timeline.publish");
            enableSendNotification = menusAuthorizations.has("notification.send") && menusAuthorizations.getBoolean("notification.send");
            enableNotificationSendStudent = menusAuthorizations.has("notification.send.student") && menusAuthorizations.getBoolean("notification.send.student");

            enableStudentDataMaintain = menusAuthorizations.has("student.data.maintain") && menusAuthorizations.getBoolean("student.data.maintain");
            enableStudentPictureMaintain = menusAuthorizations.has("student.picture.maintain") && menusAuthorizations.getBoolean("student.picture.maintain");
            enableStudentAlergyMaintain = menusAuthorizations.has("student.alergy.maintain") && menusAuthorizations.getBoolean("student.alergy.maintain");
            enableStudentPickerMaintain = menusAuthorizations.has("student.picker.maintain") && menusAuthorizations.getBoolean("student.picker.maintain");

            enableResponsibleDataMaintain = menusAuthorizations.has("responsible.data.maintain") && menusAuthorizations.getBoolean("responsible.data.maintain");
            enableResponsiblePictureMaintain = menusAuthorizations.has("responsible.picture.maintain") && menusAuthorizations.getBoolean("responsible.picture.maintain");
            enableSendAudio = menusAuthorizations.has("responsible.send.audio") && menusAuthorizations.getBoolean("responsible.send.audio");
        }

        // loadAlarms replaces the alarm list; without the key the current list stays. Nothing is
        // scheduled until setAndroidAlarms is called.
        if (data.has("confirmedEvents")) {
            loadAlarms(data.getJSONArray("confirmedEvents"));
        }

        if (data.has("showTripFinished")) {
            // A JSON null counts as false; getBoolean would throw on it.
            showTripFinished = data.has("showTripFinished") && !data.isNull("showTripFinished") && data.getBoolean("showTripFinished");
        } else {
            showTripFinished =  false;
        }

        // Two shapes are read: an activeTrip array, and the isActiveTrip and idTrip pair that save
        // writes. Example: activeTrip holding one object with idTrip 7 gives isActiveTrip true and
        // idTrip 7; an empty or null array gives false and 0.
        if (data.has("activeTrip")) {
            isActiveTrip = data.has("activeTrip") && !data.isNull("activeTrip") && data.getJSONArray("activeTrip").length() > 0;
            if(isActiveTrip) {
                idTrip = data.getJSONArray("activeTrip").getJSONObject(0).getInt("idTrip");
            } else {
                idTrip = 0;
            }
        } else if(data.has("isActiveTrip")) {
            // In this shape idTrip is required when isActiveTrip is true.
            isActiveTrip = data.getBoolean("isActiveTrip");
            if(isActiveTrip) {
                idTrip = data.getInt("idTrip");
            } else {
                idTrip = 0;
            }
        } else {
            isActiveTrip = false;
            idTrip = 0;
        }

        // When the object is present all four of its keys are required; when absent the guideline
        // fields keep their current values.
        if (data.has("medicineGuidelines")) {
            JSONObject config = data.getJSONObject("medicineGuidelines");
            enableMedicineGuidelines = config.getBoolean("isEnabled");
            medicineguidelinesTitle = config.getString("title");
            medicineGuidelinesUrl = config.getString("mediaUrl");
            medicineGuidelinesFileName = config.getString("originalFileName");
        }

        // append keeps keys in order and replaces the count when an idPostType comes again;
        // entries from an earlier load stay unless their idPostType reappears.
        if (data.has("timelineTypeCount")) {
            JSONArray array = data.getJSONArray("timelineTypeCount");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                int idType = entry.getInt("idPostType");
                int count = entry.getInt("unreadCount");
                timelineTypeCount.append(idType, count);
            }
        }
    }

    public SparseArray<Integer> getTimelineTypeCount() {
        return timelineTypeCount;
    }

    public int getUnreadDocuments() {
        return unreadDocuments;
    }

    /**
     * Writes the state under the keys load reads, so loading the result restores it. The trip goes
     * out as isActiveTrip and idTrip rather than an activeTrip array, the alarms as
     * confirmedEvents, and the permission flags nested under authorizations.
     */
    public JSONObject save() throws Exception {
        JSONObject data = new JSONObject();
        data.put("calendarCount", getCalendarCount());
        data.put("diaryCount", getDiaryCount());
        data.put("notificationCount", getNotificationCount());
        data.put("idSchoolImage", getIdSchoolImage());
        data.put("timelineCount", this.timelineCount);
        data.put("isPaymentAlert", this.isPaymentAlert);
        data.put("paymentURL", this.paymentURL);
        data.put("schoolMediaURL", this.schoolMediaURL);
        data.put("showTripFinished", this.showTripFinished);
        data.put("isActiveTrip", this.isActiveTrip);
        data.put("idTrip", this.idTrip);
        data.put("unreadDocuments", this.unreadDocuments);
        data.put("isAccessControlEnabled", this.enableAccessControl);
        data.put("isGoogleClassroomEnabled", this.enableGoogleClassroom);
        data.put("isCheckinEnabled", this.enableCheckin);
        data.put("isReviewEnabled", this.isReviewEnabled);
        data.put("forceCheckin", this.forceCheckin);
        data.put("isContactDataUpdateRequired", this.isContactDataUpdateRequired);
        data.put("dataUpdateType", this.dataUpdateType);
        data.put("layoutTheme", this.layoutTheme);
        data.put("studentTasksNotificationsCount", this.classRoomCount);
        data.put("isStudentLogin", this.isStudentLogin);
        data.put("isMultipleLogin", this.isMultipleLogin);
        data.put("showLoginEmailAlert", this.showLoginEmailAlert);
        data.put("isLoginEmailMandatory", this.isLoginEmailMandatory);
        data.put("subsidiaries", this.subsidiaries);
        data.put("consentFormUserState", this.consentFormUserState);
        data.put("consentFormDaysOfFirstView", this.consentFormDaysOfFirstView);
        data.put("isFinancialResponsible", this.isFinancialResponsible);
        data.put("isAcademicResponsible", this.isAcademicResponsible);
        data.put("isTokenExpired", this.isTokenExpired);
        // Stored in DEDate's string form, which load hands back to the DEDate constructor.
        data.put("nextDueDate", this.nextDueDate.toString());
        data.put("confirmedEvents", saveAlarms());
        JSONArray typeCounts = new JSONArray();
        for (int i = 0; i < timelineTypeCount.size(); i++) {
            // Walks the SparseArray by position, so the output is ordered by idPostType.
            typeCounts.put(new JSONObject().put("idPostType", timelineTypeCount.keyAt(i)).put("unreadCount", timelineTypeCount.valueAt(i)));
        }
        data.put("timelineTypeCount", typeCounts);

        data.put("requestTitle", this.requestDataUpdateTitle);
        data.put("requestDescription", this.requestDataUpdateText);
        data.put("isPhoneRequired", this.requestDataIsPhoneRequired);
        data.put("isEmailRequired", this.requestDataIsEmailRequired);

        if (pendingSurveys != null) {
            data.put("pendingSurveys", pendingSurveys);
        }

        JSONObject menusAuthorizations = new JSONObject();
        menusAuthorizations.put("medicine.maintain", enableMaintainMedicines);
        menusAuthorizations.put("timeline.publish", enablePublishTimeline);
        menusAuthorizations.put("notification.send", enableSendNotification);
        menusAuthorizations.put("student.data.maintain", enableStudentDataMaintain);
        menusAuthorizations.put("student.picture.maintain", enableStudentPictureMaintain);
        menusAuthorizations.put("student.alergy.maintain", enableStudentAlergyMaintain);
        menusAuthorizations.put("student.picker.maintain", enableStudentPickerMaintain);
        menusAuthorizations.put("notification.send.student", enableNotificationSendStudent);
        menusAuthorizations.put("responsible.data.maintain", enableResponsibleDataMaintain);
        menusAuthorizations.put("responsible.picture.maintain", enableResponsiblePictureMaintain);
        menusAuthorizations.put("responsible.send.audio", enableSendAudio);
        data.put("authorizations", menusAuthorizations);
        JSONObject medicineGuidelines = new JSONObject();
        medicineGuidelines.put("isEnabled", enableMedicineGuidelines);
        medicineGuidelines.put("title", medicineguidelinesTitle);
        medicineGuidelines.put("mediaUrl", medicineGuidelinesUrl);
        medicineGuidelines.put("originalFileName", medicineGuidelinesFileName);
        data.put("medicineGuidelines", medicineGuidelines);
        data.put("isReportCardEnabled", enableReportCard);
        data.put("reportReportCardCount", reportCardCount);
        data.put("reportCardIdButtonSetting", reportCardIdButtonSetting);

        return data;
    }

    public String getSchoolMediaURL() {
        return schoolMediaURL;
    }

    /**
     * Chooses the receiver class by the same SDK test as setAlarm. PendingIntent matching looks at
     * the intent's component and the request code but not its extras, so these intents reach the
     * pending intents setAlarm created.
     */
    public void cancelAndroidAlarms(Context context, AlarmManager mgr) {
        Intent myIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myIntent = new Intent(context, AlarmReceiver2.class);
        } else {
            myIntent = new Intent(context, AlarmReceiver.class);
        }
        try {
            // The alarms were set with getBroadcast, one request code per index of the stored list
            // and one more past the list for each day-before reminder.
            String stored = DEUserPreferences.getString(context, CALENDAR_ALARMS_TAG);
            // An empty preference means nothing was stored and nothing is cancelled. Example: a
            // stored list of 3 alarms cancels request codes 0 to 5, covering the single or
            // hour-before codes 0 to 2 and the day-before codes 3 to 5.
            int count = stored.isEmpty() ? 0 : new JSONArray(stored).length();
            for (int index = 0; index < 2 * count; index++) {
                mgr.cancel(PendingIntent.getBroadcast(context, index, myIntent, PendingIntent.FLAG_IMMUTABLE));
            }
        } catch (Exception ex) {
            // The error is reported and swallowed, so setAndroidAlarms still goes on to schedule
            // the new list.
            DEBug mBug = new DEBug(this.getClass().getSimpleName(), "cancelAndroidAlarms", ex);
            mBug.doReportBug();
        }
    }

    /**
     * Cancelling must come before the new list is stored at the end, because cancelAndroidAlarms
     * sizes its range from the list the previous run stored. Storing first would leave reminders
     * of a longer old list uncancelled.
     */
    public void setAndroidAlarms(Context context) throws Exception {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAndroidAlarms(context, mgr);
        DETime now = new DETime();
        int count = 0;
        for (DECalendarEventAlarm alarm : alarms) {
            DEDate date = alarm.getDate();
            DETime time = alarm.getTime();
            int minutes = alarm.getMinutes();
            // Alarms without a time are skipped but still advance count, so each alarmIndex stays
            // equal to the alarm's position in the stored list.
            if (time != null) {
                // Reminders are scheduled only when they fall later than this moment.
                long currentTime = now.toCalendar().getTimeInMillis();
                // A positive lead time gives one reminder that many minutes early; zero or
                // negative gives two, one hour and one day before. Example: an event at 10:00 with
                // minutes 15 rings at 9:45; with 0 it rings at 9:00 and at 10:00 the previous day.
                if (minutes > 0) {
                    long alarmTime = getAlarmTimeInMilis(date, time, minutes);
                    if (alarmTime>currentTime) {
                        setAlarm(context, mgr, count, count, alarmTime);
                    }
                } else {
                    long alarmTime1 = getHourBeforeInMilis(date, time);
                    long alarmTime2 = getDayBeforeInMilis(date, time);
                    if (alarmTime1>currentTime) {
                        setAlarm(context, mgr, count, count, alarmTime1);
                    }
                    if (alarmTime2>currentTime) {
                        // Both reminders share the same alarmIndex, so the day-before one takes a
                        // request code past those of the list; with the same request code it would
                        // replace the hour-before pending intent.
                        setAlarm(context, mgr, count, alarms.size() + count, alarmTime2);
                    }
                }
            }
            count++;
        }
        // The stored list is what the next cancelAndroidAlarms call counts.
        DEUserPreferences.setString(context, CALENDAR_ALARMS_TAG, saveAlarms().toString());
    }

    /**
     * Calendar.set keeps the seconds and milliseconds of the current time. The result is the event
     * time minus a fixed 86,400,000 ms of elapsed time.
     */
    private long getDayBeforeInMilis(DEDate date, DETime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());
        return calendar.getTimeInMillis() - (24 * 60 * 60 * 1000);
    }

    /**
     * Event time minus 3,600,000 ms, with the same Calendar handling as getDayBeforeInMilis.
     */
    private long getHourBeforeInMilis(DEDate date, DETime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());
        return calendar.getTimeInMillis() - (60 * 60 * 1000);
    }

    /**
     * minutes is a long, so minutes * 60 * 1000 is computed in long arithmetic. Example: 30
     * minutes subtracts 1,800,000 ms from the event time.
     */
    private long getAlarmTimeInMilis(DEDate date, DETime time, long minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());
        return calendar.getTimeInMillis() - (minutes * 60 * 1000);
    }

    /**
     * alarmIndex is an extra, and requestCode is alarmIndex or, for a day-before reminder, the list
     * size plus alarmIndex. The request code keeps pending intents for different alarms distinct,
     * because intents that differ only in extras would match the same PendingIntent.
     */
    private void setAlarm(Context context, AlarmManager mgr, int alarmIndex, int requestCode, long alarmTime) {
        // From Android O this uses AlarmReceiver2 and the exact call that may fire while the
        // device is idle; earlier versions use AlarmReceiver with set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent myIntent = new Intent(context, AlarmReceiver2.class);
            myIntent.putExtra("isAlarm", true);
            myIntent.putExtra("alarmIndex", alarmIndex);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_IMMUTABLE);
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.putExtra("isAlarm", true);
            myIntent.putExtra("alarmIndex", alarmIndex);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_IMMUTABLE);
            mgr.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    /**
     * Clears first. If one element fails to load, the exception propagates and the list holds only
     * the alarms before it.
     */
    public void loadAlarms(JSONArray data) throws Exception {
        this.alarms.clear();
        for (int i = 0; i < data.length(); i++) {
            DECalendarEventAlarm alarm = new DECalendarEventAlarm();
            alarm.load(data.getJSONObject(i));
            alarms.add(alarm);
        }
    }

    /**
     * Keeps the list order, so each element's index in the JSON equals its alarmIndex.
     */
    public JSONArray saveAlarms() throws Exception {
        JSONArray data = new JSONArray();
        for (DECalendarEventAlarm event : alarms) {
            data.put(event.save());
        }
        return data;
    }

    public final DEServiceResponse getServiceResponse() {
        return this.serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    public final Integer getNotificationCount() {
        return this.notificationCount;
    }

    public final void setNotificationCount(Integer notificationCount) {
        this.notificationCount = notificationCount;
    }

    public final Integer getCalendarCount() {
        return this.calendarCount;
    }

    public final void setCalendarCount(Integer calendarCount) {
        this.calendarCount = calendarCount;
    }

    public final Integer getDiaryCount() {
        return this.diaryCount;
    }

    public final void setDiaryCount(Integer diaryCount) {
        this.diaryCount = diaryCount;
    }

    public final Integer getClassRoomCount() {
        return this.classRoomCount;
    }

    public final void setClassRoomCount(Integer classRoomCount) {
        this.classRoomCount = classRoomCount;
    }

    /**
     * Null until load runs, because the field has no initializer.
     */
    public final Integer getIdSchoolImage() {
        return this.idSchoolImage;
    }
    public Integer getTimelineCount() {
        return timelineCount;
    }

    public final boolean isShowTripFinished() {
        return showTripFinished;
    }

    public final boolean isActiveTrip() {
        return isActiveTrip;
    }

    public int getIdTrip() {
        return idTrip;
    }
    /**
     * Preference key under which setAndroidAlarms stores the alarm list as JSON and
     * cancelAndroidAlarms reads it back.
     */
    public static final String CALENDAR_ALARMS_TAG = "CalendarAlarms";

    public void setEnableReportCard(boolean enableReportCard) {
        this.enableReportCard = enableReportCard;
    }

    public void setReportCardIdButtonSetting(String reportCardIdButtonSetting) {
        this.reportCardIdButtonSetting = reportCardIdButtonSetting;
    }
    public boolean isMultipleLogin() {
        return isMultipleLogin;
    }

    public void setMultipleLogin(boolean multipleLogin) {
        isMultipleLogin = multipleLogin;
    }
    public boolean showLoginEmailAlert() {
        return showLoginEmailAlert;
    }

    public void setShowLoginEmailAlert(boolean showLoginEmailAlert) {
        this.showLoginEmailAlert = showLoginEmailAlert;
    }
    public boolean isLoginEmailMandatory() {
        return isLoginEmailMandatory;
    }

    public void setLoginEmailMandatory(boolean loginEmailMandatory) {
        isLoginEmailMandatory = loginEmailMandatory;
    }

}
