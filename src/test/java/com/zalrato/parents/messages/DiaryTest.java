/*
 * One test of the diary list opened from the menu's centre tile, with the timeline switched off on
 * the account. It seeds diaries for student 12 dated today and yesterday. It then checks that the
 * list flattens into rows for each student, each group and each activity, and that the
 * previous-day button reloads the list with yesterday's values.
 */
package com.zalrato.parents.messages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;
import com.zalrato.parents.views.DEDiaryViewList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The students' diaries of a day. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends MessagesTestBase {

    /**
     * Builds one diary for student 12 on the given date. It has a single group "Humor" with a
     * single activity "Disposição", and only the activity's value differs between days.
     */
    private JSONObject diary(String date, String value) throws Exception {
        return new JSONObject().put("idStudent", 12).put("date", date).put("diaryGroups", new JSONArray()
                .put(new JSONObject().put("groupName", "Humor").put("activities", new JSONArray()
                        .put(new JSONObject().put("activityName", "Disposição").put("value", value)))));
    }

    @Test
    public void theCenterTileListsEachStudentsDiaryAndAnotherDayReloads() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Replaces the whole diaries list in the backend store, so only these two entries exist.
        // The dates come from DEDate so they match the format the screen asks for.
        app.backend.store().put("diaries", new JSONArray().put(diary(new DEDate().toString(), "Alegre")).put(diary(new DEDate(yesterday).toString(), "Cansada")));
        // With the timeline disabled on the account, tapping the centre tile is expected to open
        // the diary list.
        account().put("isTimelineEnabled", false);
        openMenu();

        DEDiaryViewList diary = (DEDiaryViewList) tap(R.id.menuCenter);
        ListView rows = listView(diary, R.id.diaryList);
        // The list loads asynchronously, and its rows are read only once the adapter holds any.
        com.zalrato.parents.App.waitFor(() -> rows.getAdapter().getCount() > 0);
        // João has no diary today; Maria has one group with one activity
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("João Souza", text(row(rows, 0), R.id.diaryStudentName));
        assertEquals("Maria Souza", text(row(rows, 1), R.id.diaryStudentName));
        assertEquals("Humor", text(row(rows, 2), R.id.diaryGroupName));
        assertEquals("Disposição", text(row(rows, 3), R.id.diaryActivityName));
        assertEquals("Alegre", text(row(rows, 3), R.id.diaryActivityValue));

        // Moving back a day reloads the list, and the wait holds until the activity row shows
        // yesterday's value "Cansada".
        diary.findViewById(R.id.diaryPreviousDay).performClick();
        com.zalrato.parents.App.waitFor(() -> text(row(rows, 3), R.id.diaryActivityValue).equals("Cansada"));
        // The date header must show yesterday formatted for the screen's locale.
        assertEquals(new DEDate(yesterday).getDateFormatLocale(diary), text(diary.getWindow().getDecorView(), R.id.diaryDate));
    }
}
