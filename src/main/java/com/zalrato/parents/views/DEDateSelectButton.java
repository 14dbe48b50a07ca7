/*
 * A DEButton that holds a DEDate, starting from a new DEDate, and shows it in the locale's date
 * format. A click opens a DatePickerDialog preset to that date, and the picked day goes through
 * setDate, which replaces the date and refreshes the label.
 */
package com.zalrato.parents.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEButton;

import java.util.Calendar;

/**
 * A button that shows a date and lets the user pick another one.
 */
public class DEDateSelectButton extends DEButton {

    private DEDate date = new DEDate();

    public DEDateSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(date.getDateFormatLocale(context));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = date.toCalendar();
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Starts from the held date's calendar and sets only year, month and day,
                        // so its other fields carry over. The month is zero-based in both the
                        // dialog and Calendar, so it passes through unchanged.
                        Calendar picked = date.toCalendar();
                        picked.set(year, month, dayOfMonth);
                        setDate(new DEDate(picked));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    public DEDate getDate() {
        return date;
    }

    /**
     * Also updates the shown text, so callers setting a date need no separate refresh.
     */
    public void setDate(DEDate date) {
        this.date = date;
        setText(date.getDateFormatLocale(getContext()));
    }
}
