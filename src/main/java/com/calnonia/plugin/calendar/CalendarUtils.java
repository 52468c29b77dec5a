package com.calnonia.plugin.calendar;

import java.util.Calendar;

/** Month arithmetic of the search-by-date calendar. */
public class CalendarUtils {

    /** How many month boundaries lie between now and the day `days` days before it. */
    public static int getMonthSpan(Calendar now, int days) {
        Calendar start = (Calendar) now.clone();
        start.add(Calendar.DATE, -days);
        return (now.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }

    /** The days of this month that have passed, today included. */
    public static int getPassedDaysOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The length of the month `monthsBack` months before this one (0: last month). */
    public static int getMonthDays(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -(monthsBack + 1));
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
