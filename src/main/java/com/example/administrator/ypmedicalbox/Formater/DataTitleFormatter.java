/*
 * Formats the calendar view's month title as a four-digit year, a hyphen and a two-digit month,
 * using the default locale.
 */
package com.example.administrator.ypmedicalbox.Formater;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataTitleFormatter implements TitleFormatter {
    private DateFormat dateFormat;

    public DataTitleFormatter() {

        dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    }

    @Override
    public CharSequence format(CalendarDay calendarDay) {
        // getDate() turns the CalendarDay into a Date that the SimpleDateFormat created once in
        // the constructor can format.
        return dateFormat.format(calendarDay.getDate());
    }
}
