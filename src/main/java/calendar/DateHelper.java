package calendar;

import java.util.Calendar;

public class DateHelper {

    /**
     * Calendar days from the day of to the day of from, in the default time zone; positive when
     * from is on a later day. For example tomorrow 01:00 against today 23:00 gives 1.
     */
    public static int dayDifference(long from, long to) {
        // Rounding absorbs the hour a daylight-saving change adds or removes.
        return (int) Math.round((startOfDay(from) - startOfDay(to)) / 86400000.0);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
