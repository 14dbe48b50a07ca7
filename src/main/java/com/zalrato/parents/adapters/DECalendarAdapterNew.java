/*
 * Backs a calendar grid whose cells are, in order, seven week day initials, blank cells up to the
 * first day's week day, and then each day of the displayed month. displayMonth always holds day 1
 * of the shown month, so getDate maps a cell position to a day by plain arithmetic, and getCount,
 * getView and selectDayByPosition all rely on that mapping. Moving the month or picking a day
 * refreshes the grid before the listener hears of it.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month grid of the calendar bar: a row of week day names, then the days of the displayed month
 * under their week day, weeks starting on Sunday.
 */
public class DECalendarAdapterNew extends BaseAdapter {

    public interface DEDateChangeListener {
        void onCurrentDateChanged(DEDate currentDate);
        void onDisplayDateChanged(DEDate displayDate);
    }

    private static final int WEEK_DAYS = 7;

    private final Activity activity;
    private DEDateChangeListener dateChangeListener;
    // The picked day, and the first day of the month the grid shows
    private DEDate currentDate = new DEDate();
    /**
     * Kept at day 1, so adding months never has to clamp a day such as the 31st.
     */
    private final Calendar displayMonth;

    public DECalendarAdapterNew(Activity activity) {
        this.activity = activity;
        displayMonth = currentDate.toCalendar();
        displayMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setDateChangeListener(DEDateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }

    public DEDate getCurrentDate() {
        return currentDate;
    }

    public void prevMonth() {
        changeMonth(-1);
    }

    public void nextMonth() {
        changeMonth(1);
    }

    private void changeMonth(int months) {
        displayMonth.add(Calendar.MONTH, months);
        notifyDataSetChanged();
        if (dateChangeListener != null) {
            // The listener gets the first day of the new month; the picked currentDate stays as it
            // was.
            dateChangeListener.onDisplayDateChanged(new DEDate(displayMonth));
        }
    }

    /**
     * A tap on a day picks it; taps on the week day names and the blank cells are ignored.
     */
    public void selectDayByPosition(int position) {
        DEDate date = getDate(position);
        if (date != null) {
            currentDate = date;
            notifyDataSetChanged();
            if (dateChangeListener != null) {
                dateChangeListener.onCurrentDateChanged(currentDate);
            }
        }
    }

    // Blank cells before day 1, so it falls under its week day
    private int getLeadingCells() {
        // Calendar.SUNDAY is 1, so a month starting on Sunday gets 0 blanks and one starting on
        // Wednesday (4) gets 3.
        return displayMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private DEDate getDate(int position) {
        // With 3 blanks, position 10 gives 10 - 7 - 3 + 1 = day 1; week day cells and blanks come
        // out below 1 and give null.
        int day = position - WEEK_DAYS - getLeadingCells() + 1;
        if (day < 1 || day > displayMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar calendar = (Calendar) displayMonth.clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new DEDate(calendar);
    }

    @Override
    public int getCount() {
        // A 31-day month starting on Wednesday has 7 + 3 + 31 = 41 cells.
        return WEEK_DAYS + getLeadingCells() + displayMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_calendar_grid_day, parent, false);
        }
        TextView dayText = convertView.findViewById(R.id.calendar_grid_day);
        DEDate date = getDate(position);

        // Reset first, since convertView may be a recycled cell that was showing the picked day.
        dayText.setActivated(false);
        if (position < WEEK_DAYS) {
            // getShortWeekdays is indexed by the Calendar day constants starting at 1, so
            // positions 0 to 6 read Sunday to Saturday, each cut to its first letter.
            dayText.setText(new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + position].substring(0, 1));
        } else if (date == null) {
            dayText.setText("");
        } else {
            dayText.setText(String.valueOf(date.toCalendar().get(Calendar.DAY_OF_MONTH)));
            // Dates are compared by their toString text, not as objects.
            dayText.setActivated(date.toString().equals(currentDate.toString()));
        }
        return convertView;
    }
}
