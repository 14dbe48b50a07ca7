/*
 * Part of the stand-in for the school's backend (see Backend): the calendar services.
 * The store's "calendarEvents" holds the school's events. Dates are kept as day offsets from
 * today ("startDay", "endDay", "confirmDueDay") and sent as yyyyMMdd. Each destination of an
 * event (a student, a responsible...) is seen by the account whose "registerCode" it carries and
 * keeps that account's answer ("confirmationStatus": pending, confirmed or declined); "readBy"
 * lists the accounts that have read the event. "calendarFiles" holds the events' files
 * (file name -> base64 bytes), served as files.
 */
package com.zalrato.backend;

import com.zalrato.backend.Backend.BackendError;
import com.zalrato.backend.Backend.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

class CalendarServices {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    static void register(Backend backend) throws JSONException {
        JSONObject files = backend.store().optJSONObject("calendarFiles");
        if (files != null) {
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                backend.files().put(name, Base64.getDecoder().decode(files.getString(name)));
            }
        }
        backend.register("calendarService", "getEventsForResponsible", CalendarServices::getEventsForResponsible);
        backend.register("calendarService", "confirmParticipation", CalendarServices::confirmParticipation);
        backend.register("calendarService", "confirmRead", CalendarServices::confirmRead);
        backend.register("responsible", "getCalendar", CalendarServices::getCalendar);
        backend.register("responsible", "confirmEventParticipation", CalendarServices::confirmEventParticipation);
    }

    /**
     * The caller's events between startDate and endDate, one row per destination of the caller;
     * with a searchTerm only those whose name, description or location holds it, with
     * fetchConfirmationStatusPending only those still waiting for the caller's answer.
     */
    static Object getEventsForResponsible(Call call) throws Exception {
        JSONObject user = call.user();
        String from = call.parameters.getString("startDate");
        String to = call.parameters.getString("endDate");
        String term = call.parameters.optString("searchTerm").trim().toLowerCase();
        boolean pending = call.parameters.optBoolean("fetchConfirmationStatusPending");
        List<JSONObject> rows = new ArrayList<>();

        JSONArray events = call.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (date(event, "startDay").compareTo(to) > 0 || date(event, "endDay").compareTo(from) < 0) {
                continue;
            }
            String text = (event.optString("name") + " " + event.optString("description") + " " + event.optString("location")).toLowerCase();
            if (!term.isEmpty() && !text.contains(term)) {
                continue;
            }
            for (JSONObject destination : destinations(event, user)) {
                String status = destination.optString("confirmationStatus", "pending");
                if (pending && !(status.equals("pending") && event.optBoolean("isConfirmationRequired") && event.optBoolean("isConfirmationOpened"))) {
                    continue;
                }
                rows.add(row(call, event, user, destination, status));
            }
        }
        rows.sort((a, b) -> a.optString("startDate").compareTo(b.optString("startDate")));
        return new JSONObject().put("events", new JSONArray(rows));
    }

    /** Keeps the caller's answer for one destination of an event. */
    static Object confirmParticipation(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject data = call.data();
        answer(call, user, data.getInt("idCalendarEvent"), data.getInt("idReferenceDestination"), data.getBoolean("isConfirmed"));
        return new JSONObject();
    }

    /** Marks an event read by the caller. */
    static Object confirmRead(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject event = event(call, call.data().getInt("idCalendarEvent"));
        if (!isRead(event, user)) {
            Backend.list(event, "readBy").put(user.getString("registerCode"));
        }
        return new JSONObject();
    }

    /** The caller's events between fromDate and toDate with their students' answers. */
    static Object getCalendar(Call call) throws Exception {
        JSONObject user = call.user();
        String from = call.parameters.getString("fromDate");
        String to = call.parameters.getString("toDate");
        JSONArray result = new JSONArray();

        JSONArray events = call.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String date = date(event, "startDay");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                continue;
            }
            JSONArray confirmations = new JSONArray();
            for (JSONObject destination : destinations(event, user)) {
                if (destination.optString("scope").equals("student")) {
                    String status = destination.optString("confirmationStatus", "pending");
                    confirmations.put(new JSONObject()
                            .put("idStudent", destination.getInt("idReference"))
                            .put("name", destination.getString("name"))
                            .put("isConfirmed", status.equals("confirmed"))
                            .put("isNew", status.equals("pending")));
                }
            }
            if (confirmations.length() > 0) {
                result.put(new JSONObject()
                        .put("idEvent", event.getInt("idCalendarEvent"))
                        .put("name", event.getString("name"))
                        .put("date", date)
                        .put("startTime", event.optString("startTime", "00:00"))
                        .put("finishTime", event.optString("endTime", "23:59"))
                        .put("confirmations", confirmations));
            }
        }
        return result;
    }

    /** Keeps the caller's answer for one student of an event. */
    static Object confirmEventParticipation(Call call) throws Exception {
        JSONObject user = call.user();
        answer(call, user, call.parameters.getInt("idEvent"), call.parameters.getInt("idStudent"), call.parameters.getBoolean("isConfirmed"));
        return new JSONObject();
    }

    /**
     * The reminders of the caller's confirmed events still to come, as getMainMenuUpdates hands
     * them on ("confirmedEvents"): one per reminder of the event, or one without minutes when
     * it has none.
     */
    static JSONArray confirmedEvents(Call call, JSONObject user) throws JSONException {
        JSONArray alarms = new JSONArray();
        String today = LocalDate.now().format(DAY);
        JSONArray events = call.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (date(event, "startDay").compareTo(today) < 0) {
                continue;
            }
            for (JSONObject destination : destinations(event, user)) {
                if (!destination.optString("confirmationStatus").equals("confirmed")) {
                    continue;
                }
                JSONArray reminders = event.optJSONArray("reminders");
                int count = reminders == null ? 0 : reminders.length();
                for (int r = 0; r < Math.max(count, 1); r++) {
                    JSONObject alarm = new JSONObject()
                            .put("activityName", event.getString("name"))
                            .put("studentName", destination.getString("name"))
                            .put("activityDate", date(event, "startDay"))
                            .put("activityTime", event.optBoolean("isAllDay") ? "00:00" : event.optString("startTime", "00:00"));
                    if (r < count) {
                        alarm.put("minutes", reminders.getJSONObject(r).getInt("minutes"));
                    }
                    alarms.put(alarm);
                }
            }
        }
        return alarms;
    }

    private static void answer(Call call, JSONObject user, int idEvent, int idReference, boolean confirmed) throws Exception {
        JSONObject event = event(call, idEvent);
        for (JSONObject destination : destinations(event, user)) {
            if (destination.optInt("idReference") == idReference) {
                if (!event.optBoolean("isConfirmationOpened") || date(event, "confirmDueDay").compareTo(LocalDate.now().format(DAY)) < 0) {
                    throw new BackendError("ER72", "The answers to this event are closed");
                }
                destination.put("confirmationStatus", confirmed ? "confirmed" : "declined");
                return;
            }
        }
        throw new BackendError("ER71", "This event is not sent to " + idReference);
    }

    private static JSONObject event(Call call, int idEvent) throws Exception {
        JSONObject event = Backend.find(call.list("calendarEvents"), "idCalendarEvent", idEvent);
        if (event == null) {
            throw new BackendError("ER70", "Unknown event " + idEvent);
        }
        return event;
    }

    /** The caller's events that it has not read. */
    static int unread(Call call, JSONObject user) throws JSONException {
        int count = 0;
        JSONArray events = call.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!destinations(event, user).isEmpty() && !isRead(event, user)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isRead(JSONObject event, JSONObject user) throws JSONException {
        return Backend.list(event, "readBy").toString().contains(JSONObject.quote(user.getString("registerCode")));
    }

    /** The destinations of an event that the account sees. */
    private static List<JSONObject> destinations(JSONObject event, JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray destinations = Backend.list(event, "destinations");
        for (int i = 0; i < destinations.length(); i++) {
            JSONObject destination = destinations.getJSONObject(i);
            if (destination.optString("registerCode").equals(user.optString("registerCode"))) {
                result.add(destination);
            }
        }
        return result;
    }

    /** A day of an event as yyyyMMdd: today plus its offset (an absent end or due day is the start). */
    private static String date(JSONObject event, String key) {
        int offset = event.has(key) ? event.optInt(key) : event.optInt("startDay");
        return LocalDate.now().plusDays(offset).format(DAY);
    }

    /** An event as the app reads it, for one destination of the caller. */
    private static JSONObject row(Call call, JSONObject event, JSONObject user, JSONObject destination, String status) throws JSONException {
        JSONObject row = new JSONObject()
                .put("idCalendarEvent", event.getInt("idCalendarEvent"))
                .put("name", event.getString("name"))
                .put("description", event.optString("description"))
                .put("location", event.optString("location"))
                .put("startDate", date(event, "startDay"))
                .put("endDate", date(event, "endDay"))
                .put("startTime", event.optString("startTime", "00:00"))
                .put("endTime", event.optString("endTime", "23:59"))
                .put("isAllDay", event.optBoolean("isAllDay"))
                .put("idCalendarRecurrency", event.optString("idCalendarRecurrency", "none"))
                .put("recurrencyEndDate", "")
                .put("idCalendarType", event.optInt("idCalendarType", 1))
                .put("idCalendarScope", destination.optString("scope"))
                .put("idCalendarEventMaster", "null")
                .put("idExternal", "null")
                .put("idCalendarIcon", event.optString("idCalendarIcon", "event"))
                .put("isRead", isRead(event, user))
                .put("isConfirmationRequired", event.optBoolean("isConfirmationRequired"))
                .put("isConfirmationOpened", event.optBoolean("isConfirmationOpened"))
                .put("confirmDueDate", date(event, "confirmDueDay"))
                .put("googleCalendarStatus", event.optString("googleCalendarStatus"))
                .put("conferenceLink", event.optString("conferenceLink"))
                .put("mimeType", event.optString("mimeType"))
                .put("idMedia", event.optInt("idMedia"))
                .put("mediaURL", event.has("mediaFile") ? call.fileURL(event.getString("mediaFile")) : "")
                .put("thumbnailURL", event.has("thumbnailFile") ? call.fileURL(event.getString("thumbnailFile")) : "")
                .put("confirmationStatus", status)
                .put("reminders", event.optJSONArray("reminders") == null ? new JSONArray() : event.getJSONArray("reminders"));
        JSONObject sent = new JSONObject();
        for (String key : new String[] {"scope", "idCalendarDestination", "id", "name", "gender", "idMedia", "idReference"}) {
            sent.put(key, destination.opt(key));
        }
        sent.put("thumbnailURL", destination.has("thumbnailFile") ? call.fileURL(destination.getString("thumbnailFile")) : "");
        return row.put("destination", sent);
    }
}
