package com.zalrato.parents.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrato.backend.Backend;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.App;
import com.zalrato.parents.R;
import com.zalrato.parents.alarms.AlarmReceiver2;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarDestination;
import com.zalrato.parents.models.DECalendarEvent2;
import com.zalrato.parents.models.DECalendarMonth;
import com.zalrato.parents.models.DECalendarWeek;
import com.zalrato.parents.models.DENoSearchResult;
import com.zalrato.parents.views.DECalendarViewNew;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The calendar screen opened from the main menu against the stand-in's calendarService. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private App app;
    /**
     * calendar and list are set by openCalendar, so every helper that reads them needs it to have
     * run first.
     */
    private DECalendarViewNew calendar;
    private ListView list;

    @Before
    public void startBackend() throws Exception {
        app = new App();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    /** Logs in with the stored code, taps the calendar tile and waits for the first load. */
    private void openCalendar() {
        openCalendar(() -> { });
    }

    /** As above, with a change to the stand-in once the menu has loaded. */
    private void openCalendar(Runnable beforeTap) {
        // With a stored code, App.start lands on the main menu, as StartTest shows.
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        Activity menu = app.start();
        // The menu's own loads finish here, so any change made by beforeTap reaches only the
        // calendar's calls.
        App.settle();
        beforeTap.run();
        // getNextStartedActivity removes each intent it returns, so this empty loop clears the
        // ones already started; App.next then returns the calendar, not an earlier screen.
        while (shadowOf(App.application()).getNextStartedActivity() != null) {
        }
        menu.findViewById(R.id.menuTopRight).performClick();
        calendar = (DECalendarViewNew) App.next(menu);
        list = calendar.findViewById(R.id.calendar_events_list);
        App.waitFor(() -> weeks() > 0);
        App.settle();
    }

    private List<Object> rows() {
        // A fresh snapshot of the adapter on each call, so callers see the rows as they are after
        // the latest load.
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    private int weeks() {
        int count = 0;
        for (Object row : rows()) {
            if (row instanceof DECalendarWeek) count++;
        }
        return count;
    }

    /** The list position of the day row holding the event, or -1. */
    private int dayOf(String name) {
        // Only the first day row that holds the name is found, and names are compared exactly.
        List<Object> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof DECalendarDay) {
                for (DECalendarEvent2 event : ((DECalendarDay) rows.get(i)).getEvents()) {
                    if (event.getName().equals(name)) return i;
                }
            }
        }
        return -1;
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (Object row : rows()) {
            if (row instanceof DECalendarDay) {
                for (DECalendarEvent2 event : ((DECalendarDay) row).getEvents()) names.add(event.getName());
            }
        }
        return names;
    }

    /** The card of the event as the list draws it. */
    private View card(String name) {
        int position = dayOf(name);
        // Passing a null convert view makes the adapter build a new row, so the card shows the
        // model's current state rather than a recycled view.
        ViewGroup events = list.getAdapter().getView(position, null, list).findViewById(R.id.day_events);
        for (int i = 0; i < events.getChildCount(); i++) {
            // Each child of day_events carries its DECalendarEvent2 as its tag, which is how the
            // card is matched by name.
            if (((DECalendarEvent2) events.getChildAt(i).getTag()).getName().equals(name)) return events.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JSONObject event(int id) {
        return Backend.find(app.backend.store().optJSONArray("calendarEvents"), "idCalendarEvent", id);
    }

    private JSONObject destination(int idEvent, int idReference) {
        return Backend.find(event(idEvent).optJSONArray("destinations"), "idReference", idReference);
    }

    private static DEDate day(int offset) {
        // For example, day(2) is two days after today; Calendar.add carries the date over the end
        // of a month or a year.
        Calendar calendar = new DEDate().toCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new DEDate(calendar);
    }

    private void search(String term) {
        ((EditText) calendar.findViewById(R.id.search_field)).setText(term);
        calendar.findViewById(R.id.search_button).performClick();
        App.settle();
    }

    @Test
    public void theCalendarLoadsTheMonthsAroundTodayAndGoesToTheFirstEventToAnswer() {
        openCalendar();
        Calendar first = new DEDate().toCalendar();
        // The expected range starts on the first day of the month two months back and ends on the
        // last day of the month four months ahead; with today in mid-March, that is January 1 to
        // July 31.
        first.add(Calendar.MONTH, -2);
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = new DEDate().toCalendar();
        last.add(Calendar.MONTH, 4);
        // getActualMaximum gives the real length of the month, such as 31 for July or 30 for June.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        List<Object> rows = rows();
        DECalendarWeek firstWeek = null, lastWeek = null;
        boolean thisMonth = false;
        for (Object row : rows) {
            if (row instanceof DECalendarWeek) {
                if (firstWeek == null) firstWeek = (DECalendarWeek) row;
                lastWeek = (DECalendarWeek) row;
            }
            thisMonth |= row instanceof DECalendarMonth && ((DECalendarMonth) row).isMonthOfDate(new DEDate());
        }
        assertTrue(firstWeek.contains(new DEDate(first)));
        // The weeks start on Sunday, so the first week may begin in the month before the range
        // starts.
        assertEquals(Calendar.SUNDAY, firstWeek.getFromDate().toCalendar().get(Calendar.DAY_OF_WEEK));
        assertTrue(lastWeek.contains(new DEDate(last)) || lastWeek.getFromDate().toString().compareTo(new DEDate(last).toString()) < 0);
        assertTrue(thisMonth);
        // each event on its day: the meeting in two days, the fair (new, to answer) in five
        assertEquals(day(2).toString(), ((DECalendarDay) rows.get(dayOf("Parents meeting"))).getDate().toString());
        assertEquals(day(5).toString(), ((DECalendarDay) rows.get(dayOf("Science fair"))).getDate().toString());
        // The list opens on the day of the new event that waits for an answer, not on today.
        assertEquals(dayOf("Science fair"), list.getFirstVisiblePosition());
        // the week header reads its days
        View week = list.getAdapter().getView(rows.indexOf(firstWeek), null, list);
        // The header text has to match the model's own formatting in the screen's locale.
        assertEquals(firstWeek.getFormatedText(calendar.getResources().getConfiguration().locale), text(week, R.id.calendar_week));
    }

    @Test
    public void eventCardsShowTheirDetailsAndNewEventsAreMarkedRead() {
        openCalendar();
        View fair = card("Science fair");
        assertEquals("From 08:00 till 12:00", text(fair, R.id.event_hour));
        assertEquals("School gym", text(fair, R.id.event_location));
        assertTrue(shown(fair, R.id.event_description));
        // The answer deadline is formatted with the screen's locale, two days before the fair
        // itself.
        assertEquals("Answer till: " + day(3).getDateFormatLocale(calendar), text(fair, R.id.event_answer_till));
        assertTrue(shown(fair, R.id.new_event_flag));
        assertTrue(shown(fair, R.id.calendar_attachment));
        assertFalse(shown(fair, R.id.google_meet_button));
        ViewGroup destinations = fair.findViewById(R.id.confirm_list);
        assertEquals(2, destinations.getChildCount());
        assertEquals("Lucas Souza", text(destinations.getChildAt(0), R.id.destination_name));
        assertTrue(shown(destinations.getChildAt(1), R.id.accept_button));
        // The second destination has not answered yet, so it shows the accept button and no
        // status.
        assertFalse(shown(destinations.getChildAt(1), R.id.confirm_status));

        // the new event was marked read on the stand-in
        App.settle();
        assertTrue(event(501).optJSONArray("readBy").toString().contains("ABC1234"));

        View holiday = card("Teachers day");
        assertFalse(shown(holiday, R.id.event_hour));
        assertFalse(shown(holiday, R.id.event_description));
        assertFalse(shown(holiday, R.id.event_location));
        assertFalse(shown(holiday, R.id.event_answer_till));
        // The holiday icon is checked through the resource id that the shadow records for the
        // drawable.
        assertEquals(R.drawable.ic_event_holiday, shadowOf(((android.widget.ImageView) holiday.findViewById(R.id.event_type_icon)).getDrawable()).getCreatedFromResId());

        View meeting = card("Parents meeting");
        View ana = ((ViewGroup) meeting.findViewById(R.id.confirm_list)).getChildAt(0);
        assertTrue(shown(ana, R.id.confirm_status));
        assertTrue(((CompoundButton) ana.findViewById(R.id.accept_button)).isChecked());
        // The meeting's link button starts an ACTION_VIEW intent on the meeting address.
        meeting.findViewById(R.id.google_meet_button).performClick();
        Intent meet = shadowOf(App.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meet.getAction());
        assertEquals("https://meet.example/parents-meeting", meet.getDataString());
    }

    @Test
    public void acceptAndDeclineShowPendingThenTheStandInsAnswer() throws Exception {
        openCalendar();
        ViewGroup destinations = card("Science fair").findViewById(R.id.confirm_list);
        View lucas = destinations.getChildAt(0);
        DECalendarDestination lucasDestination = (DECalendarDestination) lucas.getTag();
        lucas.findViewById(R.id.accept_button).performClick();
        assertEquals(DECalendarDestination.ConfirmStatus.PENDING_CONFIRM, lucasDestination.getConfirmStatus());
        assertTrue(shown(lucas, R.id.confirm_progress));
        assertFalse(shown(lucas, R.id.accept_button));
        App.settle();
        assertEquals(DECalendarDestination.ConfirmStatus.CONFIRMED, lucasDestination.getConfirmStatus());
        assertEquals("confirmed", destination(501, 11).getString("confirmationStatus"));

        View marina = destinations.getChildAt(1);
        marina.findViewById(R.id.decline_button).performClick();
        App.settle();
        assertEquals(DECalendarDestination.ConfirmStatus.DECLINED, ((DECalendarDestination) marina.getTag()).getConfirmStatus());
        assertEquals("declined", destination(501, 12).getString("confirmationStatus"));

        // drawn again, each answer shows with its buttons
        destinations = card("Science fair").findViewById(R.id.confirm_list);
        assertTrue(((CompoundButton) destinations.getChildAt(0).findViewById(R.id.accept_button)).isChecked());
        assertTrue(((CompoundButton) destinations.getChildAt(1).findViewById(R.id.decline_button)).isChecked());
        assertFalse(shown(destinations.getChildAt(1), R.id.confirm_progress));
    }

    @Test
    public void aSearchListsTheMatchingEventsAndCancelGoesBackToTheCalendar() {
        openCalendar();
        // The search menu item shows the search bar.
        shadowOf(calendar).clickMenuItem(R.id.event_search);
        assertTrue(shown(calendar.getWindow().getDecorView(), R.id.search_bar));
        search("MUSEUM");
        // The term in capitals still finds the museum trip, so the match ignores case; while
        // results are shown, no week rows are listed.
        assertEquals(List.of("Field trip to the museum"), eventNames());
        assertEquals(0, weeks());
        assertEquals("MUSEUM", text(calendar.getWindow().getDecorView(), R.id.search_term_display));
        assertFalse(shown(calendar.getWindow().getDecorView(), R.id.search_bar));

        // the shown term reopens the search; a term found nowhere gives the no-result row
        calendar.findViewById(R.id.cancel_search_bar).performClick();
        search("nothing like this");
        // A term that matches nothing gives a single DENoSearchResult row in place of days.
        assertTrue(rows().get(0) instanceof DENoSearchResult);

        // Leaving the search reloads the calendar; its week rows come back once the load ends.
        calendar.findViewById(R.id.search_cancel_image).performClick();
        App.waitFor(() -> weeks() > 0);
        assertTrue(eventNames().contains("Parents meeting"));
        assertFalse(shown(calendar.getWindow().getDecorView(), R.id.cancel_search_bar));
    }

    @Test
    public void thePendingFilterListsTheEventsWaitingForAnAnswer() throws Exception {
        // all three today, so they fall in this year's filter: two wait for an answer, one is answered
        for (int id : new int[] {501, 502, 505}) {
            // startDay and confirmDueDay are counted in days from today, so 0 puts both the event
            // and its deadline on today.
            event(id).put("startDay", 0).put("confirmDueDay", 0);
        }
        openCalendar();
        // The inbox item switches the pending filter on; the filtered list holds no week rows,
        // which is how the switch is detected.
        shadowOf(calendar).clickMenuItem(R.id.menu_calendar_inbox);
        App.waitFor(() -> weeks() == 0);
        App.settle();
        List<String> names = eventNames();
        assertTrue(names.contains("Science fair"));
        assertTrue(names.contains("Field trip to the museum"));
        assertFalse(names.contains("Parents meeting"));
        DECalendarEvent2 fair = ((DECalendarDay) rows().get(dayOf("Science fair"))).getEvents().get(0);
        // A filtered event still lists all of its destinations.
        assertEquals(2, fair.getDestinations().size());

        // A second tap on the same item switches the filter off and brings the weeks back.
        shadowOf(calendar).clickMenuItem(R.id.menu_calendar_inbox);
        App.waitFor(() -> weeks() > 0);
        assertTrue(eventNames().contains("Parents meeting"));
    }

    @Test
    public void theMonthGridMovesTheListAndLoadsMonthsNotLoaded() {
        openCalendar();
        View bar = calendar.findViewById(R.id.calendar_bar);
        // The change-date item shows the month bar above the list.
        shadowOf(calendar).clickMenuItem(R.id.menu_change_date);
        assertTrue(bar.getVisibility() == View.VISIBLE);
        Calendar month = new DEDate().toCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        calendar.findViewById(R.id.nextMonth).performClick();
        // The bar shows the month after the current one, formatted as "MMMM yyyy".
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", month.getTime()).toString(), text(bar, R.id.currentMonth));
        int loaded = weeks();
        // a loaded month scrolls the list; months past the loaded ones are loaded around themselves
        month.add(Calendar.MONTH, 5);
        // Six months ahead is past the four months that were loaded, so the screen loads a new
        // range around that month instead of scrolling to it.
        for (int i = 0; i < 5; i++) calendar.findViewById(R.id.nextMonth).performClick();
        App.settle();
        boolean found = false;
        for (Object row : rows()) found |= row instanceof DECalendarMonth && ((DECalendarMonth) row).isMonthOfDate(new DEDate(month));
        assertTrue(found);
        // The range loaded around the far month has about the same size as the first one: at most
        // one week fewer.
        assertTrue(weeks() >= loaded - 1);

        // a tapped day closes the bar and shows that day's week
        GridView grid = calendar.findViewById(R.id.gridViewCalendar);
        ListAdapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            // Blank cells of the grid hold null, so only real dates are checked; the 15th is in
            // every month.
            if (days.getItem(i) != null && ((DEDate) days.getItem(i)).getDay() == 15) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        App.settle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void scrollingPastEitherEndLoadsTheNextOrPreviousDates() {
        openCalendar();
        // The screen's scroll listener is taken from the shadow and called by hand, as the list
        // would call it during a scroll.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int loaded = weeks();
        DEDate lastDay = null;
        for (Object row : rows()) if (row instanceof DECalendarWeek) lastDay = ((DECalendarWeek) row).getToDate();
        int total = list.getAdapter().getCount();
        scroll.onScroll(list, 3, 5, total);
        // Two onScroll calls, first near the top and then with the last five rows visible,
        // followed by an idle state, ask for the dates after the loaded ones.
        scroll.onScroll(list, total - 5, 5, total);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One load of later dates adds exactly 14 week rows.
        App.waitFor(() -> weeks() == loaded + 14);
        DEDate end = lastDay;
        assertTrue(rows().stream().anyMatch(r -> r instanceof DECalendarWeek && ((DECalendarWeek) r).getFromDate().toString().compareTo(end.toString()) > 0));

        DECalendarWeek oldFirst = null;
        for (Object row : rows()) if (oldFirst == null && row instanceof DECalendarWeek) oldFirst = (DECalendarWeek) row;
        total = list.getAdapter().getCount();
        scroll.onScroll(list, 3, 5, total);
        // Reaching row 0 the same way loads earlier dates, another 14 weeks.
        scroll.onScroll(list, 0, 5, total);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.waitFor(() -> weeks() == loaded + 28);
        DECalendarWeek newFirst = null;
        for (Object row : rows()) if (newFirst == null && row instanceof DECalendarWeek) newFirst = (DECalendarWeek) row;
        Calendar expected = oldFirst.getFromDate().toCalendar();
        // 14 weeks of 7 days: the new first week starts 98 days before the old one.
        expected.add(Calendar.DAY_OF_MONTH, -98);
        assertEquals(new DEDate(expected).toString(), newFirst.getFromDate().toString());
    }

    @Test
    public void aFailedLoadOfTheNextDatesAddsNoWeeksSoTheNextScrollLoadsThem() throws Exception {
        // Event 504 is moved 170 days ahead, past the end of the first range (the last day of the
        // month four months ahead, at most 153 days away), so it only arrives with the next load
        // of later dates.
        event(504).put("startDay", 170).put("endDay", 171);
        openCalendar();
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int loaded = weeks();
        JSONArray events = app.backend.store().getJSONArray("calendarEvents");
        app.backend.store().put("calendarEvents", "broken");
        Runnable toBottom = () -> {
            int total = list.getAdapter().getCount();
            scroll.onScroll(list, 3, 5, total);
            scroll.onScroll(list, total - 5, 5, total);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            App.settle();
        };
        toBottom.run();
        // A failed load adds no week rows, so the next scroll to the bottom asks for the same
        // dates again.
        assertEquals(loaded, weeks());
        // the offer to try again is dismissed; the next scroll asks for the same dates
        ShadowAlertDialog.getLatestDialog().cancel();
        // The original array is put back before the second scroll.
        app.backend.store().put("calendarEvents", events);
        toBottom.run();
        App.waitFor(() -> eventNames().contains("Winter vacation"));
        // Only the 14 weeks of the one successful load are added.
        assertEquals(loaded + 14, weeks());
    }

    @Test
    public void theAttachmentDownloadsWithItsProgressThenOpens() {
        openCalendar();
        View fair = card("Science fair");
        fair.findViewById(R.id.calendar_attachment).performClick();
        // While the download runs, its progress indicator replaces the attachment icon.
        assertTrue(shown(fair, R.id.attachment_progress));
        assertFalse(shown(fair, R.id.calendar_attachment));
        App.settle();
        assertFalse(shown(fair, R.id.attachment_progress));
        // The screen writes the downloaded file under the attachment's own name, in the place
        // doCreateDownloadFile points to.
        assertTrue(DEFileManager.doCreateDownloadFile(calendar, "EventImage301.pdf", "application/pdf").exists());
        Intent chooser = shadowOf(App.application()).getNextStartedActivity();
        // The file is offered through a chooser, which wraps an ACTION_VIEW intent of type
        // application/pdf in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aCalendarPushReloadsTheShownRange() throws Exception {
        openCalendar();
        // The name is changed only after the first load, so the new name can only appear through a
        // reload.
        event(502).put("name", "Parents meeting (room 12)");
        Bundle data = new Bundle();
        data.putString("command", String.valueOf(DEMessagingService.COMMAND_CALENDAR));
        // A calendar command, sent as a string in the data, reaches the open screen through the
        // messaging service, built by Robolectric and called directly.
        Robolectric.buildService(DEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        App.waitFor(() -> eventNames().contains("Parents meeting (room 12)"));
    }

    @Test
    public void aMessagePushWithNoCommandLeavesTheCalendarAsItIs() {
        openCalendar();
        // The rows are compared as objects before and after the message.
        List<Object> shown = rows();
        Bundle data = new Bundle();
        data.putString("idChannel", "1");
        // A message that carries a channel and a text but no command.
        data.putString("message", "Hello");
        Robolectric.buildService(DEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        App.settle();
        assertEquals(shown, rows());
    }

    @Test
    public void aFailedLoadOffersToTryAgain() throws Exception {
        JSONArray events = app.backend.store().getJSONArray("calendarEvents");
        // The store is broken only after the menu has loaded, so only the calendar's own call
        // fails.
        openCalendar(() -> {
            try {
                app.backend.store().put("calendarEvents", "broken");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The failed load lists no events and shows a dialog; with the data restored, its positive
        // button loads again.
        assertEquals(0, eventNames().size());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        app.backend.store().put("calendarEvents", events);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> eventNames().contains("Parents meeting"));
    }

    @Test
    public void theMenuLoadSetsRemindersOfConfirmedEventsThatOpenTheCalendar() throws Exception {
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        // The menu's load alone sets the reminders; the calendar is never opened in this test.
        app.start();
        App.settle();
        AlarmManager alarmManager = (AlarmManager) App.application().getSystemService(Context.ALARM_SERVICE);
        // the confirmed meeting in two days at 19:00, reminded a day (1440 minutes) before
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Calendar at = day(1).toCalendar();
        at.set(Calendar.HOUR_OF_DAY, 19);
        // The reminder falls on day(1) at 19:00; a minute of difference is allowed.
        assertTrue(Math.abs(alarms.get(0).triggerAtTime - at.getTimeInMillis()) < 60000);
        // The alarm's pending intent targets AlarmReceiver2.
        assertEquals(AlarmReceiver2.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm has the receiver post a notification with the event name as its title
        // and its time and the destination's name as its text.
        shadowOf(alarmManager).fireAlarm(alarms.get(0));
        App.settle();
        NotificationManager notifications = (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Parents meeting", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tomorrow at 19:00\nAna Souza", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // each menu load sets the reminders again; one declined since is cancelled
        pushToMenu();
        // Loading the menu again sets the same reminder once more rather than adding a second one.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        destination(502, 1).put("confirmationStatus", "declined");
        pushToMenu();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

        // The notification's content intent opens the calendar screen.
        assertTrue(App.open(shadowOf(notification.contentIntent).getSavedIntent()) instanceof DECalendarViewNew);
    }

    @Test
    public void aReminderWithoutMinutesRingsAnHourAndADayBefore() throws Exception {
        // Without the reminders field, the event gets two default alarms.
        event(502).remove("reminders");
        DEUserPreferences.setRegisterCode(App.application(), "ABC1234");
        app.start();
        App.settle();
        AlarmManager alarmManager = (AlarmManager) App.application().getSystemService(Context.ALARM_SERVICE);
        // Both alarms belong to the meeting, whose one confirmed destination is declined next, and
        // both are then cancelled.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        destination(502, 1).put("confirmationStatus", "declined");
        pushToMenu();
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    private static void pushToMenu() {
        // A push with an empty bundle carries no command; after it, the menu's load runs again and
        // sets or cancels the reminders, as the alarm counts show.
        Robolectric.buildService(DEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        App.settle();
    }
}
