/*
 * Shows a date picker dialog reduced to a year and a month. After the platform dialog is built,
 * hideDay hides the system "day" spinner, found by its resource id. The constructor and
 * onDateChanged both set the title to the chosen year and month. The longer constructor also keeps
 * an hour and a minute, which its getters return.
 */
package com.ixtanex.kangarooread.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * Date picker for a year and a month: the day column is hidden (spinner themes).
 */
public class MonPickerDialog extends DatePickerDialog {
    private int hour;
    private int minute;

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme, listener, year, month, day);
        // Runs after super so the picker view already exists; if the day view cannot be found, as
        // in calendar-style themes, the day column stays visible.
        hideDay();
        // month is zero-based, so year 2024 with month 0 gives the title 2024年1月.
        setTitle(year + "年" + (month + 1) + "月");
    }

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day, int hour, int minute) {
        this(context, theme, listener, year, month, day);
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    private void hideDay() {
        // getIdentifier returns 0 when the platform has no such id, so the view search is skipped
        // rather than run for id 0.
        int id = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = id == 0 ? null : getDatePicker().findViewById(id);
        if (day != null) day.setVisibility(View.GONE);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Keeps the title in step with every turn of the spinners, using the same zero-based month
        // shift as the constructor.
        setTitle(year + "年" + (month + 1) + "月");
    }
}
