/*
 * Turns a weekday number into a one-character Chinese label for the calendar header. format asks
 * Calendar for the short weekday name in the default locale, and turnToChinese maps that name to
 * the label. Only English and Chinese short names are recognised; under any other locale every day
 * becomes "无".
 */
package com.example.administrator.ypmedicalbox.Formater;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.Calendar;
import java.util.Locale;

public class DataWeekDayFormatter implements WeekDayFormatter {

    Calendar calendar;

    @Override
    public CharSequence format(int dayOfWeek) {
        // Example: dayOfWeek 2 (Calendar.MONDAY) under an English locale gives "Mon", which maps
        // to "一".
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        return turnToChinese(day);
    }


    private String turnToChinese(String day) {

        String dayOfWeek;
        // The cases match whole strings, so a short name that differs in any way, such as having a
        // trailing dot, falls through to the default.
        switch (day) {
            case "Mon":
                dayOfWeek = "一";
                break;
            case "Tue":
                dayOfWeek = "二";
                break;
            case "Wed":
                dayOfWeek = "三";
                break;
            case "Thu":
                dayOfWeek = "四";
                break;
            case "Fri":
                dayOfWeek = "五";
                break;
            case "Sat":
                dayOfWeek = "六";
                break;
            case "Sun":
                dayOfWeek = "日";
                break;
            case "周一":
                dayOfWeek = "一";
                break;
            case "周二":
                dayOfWeek = "二";
                break;
            case "周三":
                dayOfWeek = "三";
                break;
            case "周四":
                dayOfWeek = "四";
                break;
            case "周五":
                dayOfWeek = "五";
                break;
            case "周六":
                dayOfWeek = "六";
                break;
            case "周日":
                dayOfWeek = "日";
                break;
            default:
                dayOfWeek = "无";
                break;
        }

        return dayOfWeek;
    }
}
