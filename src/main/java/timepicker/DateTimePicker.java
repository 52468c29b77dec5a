package timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that picks a point in time with wheel columns. The type is a set of column flags:
 * UNIT_DATE (32) adds one column of days, UNIT_TIME (64) one column of times of day, spaced by the
 * interval in minutes; 96 shows both. Only times within the range can be chosen. Each row's text
 * comes from the formatter, whose default shows "MM月dd日 EEE" for days and "HH:mm" for times.
 */
public class DateTimePicker {
    public static final int UNIT_DATE = 32;
    public static final int UNIT_TIME = 64;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private final int type;
    private final OnTimeSelectListener listener;
    private final long rangeStart;
    private final long rangeEnd;
    private final int interval;
    private final Formatter formatter;
    private long selectedTime = System.currentTimeMillis();

    public interface OnTimeSelectListener {
        void onTimeSelect(DateTimePicker picker, Date date);
    }

    /**
     * Row text of a column; override format and call super for the default text.
     */
    public static class Formatter {
        /**
         * @param unit   the column, UNIT_DATE or UNIT_TIME
         * @param number the row's index in its column
         * @param timeMillis the row's time: start of the day, or that time on the range's first day
         */
        public CharSequence format(DateTimePicker picker, int unit, int number, long timeMillis) {
            String pattern = unit == UNIT_DATE ? "MM月dd日 EEE" : "HH:mm";
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
        }
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private final OnTimeSelectListener listener;
        // Without setTimeRange: from now to a year from now.
        private long rangeStart = System.currentTimeMillis();
        private long rangeEnd = rangeStart + 365 * DAY;
        private int interval = 1;
        private Formatter formatter = new Formatter();

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
        }

        public Builder setTimeRange(long start, long end) {
            this.rangeStart = start;
            this.rangeEnd = end;
            return this;
        }

        /**
         * Minutes between two rows of the time column.
         */
        public Builder setInterval(int minutes) {
            this.interval = Math.max(1, minutes);
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter == null ? new Formatter() : formatter;
            return this;
        }

        public DateTimePicker build() {
            return new DateTimePicker(this);
        }
    }

    private DateTimePicker(Builder b) {
        this.context = b.context;
        this.type = b.type;
        this.listener = b.listener;
        this.rangeStart = b.rangeStart;
        this.rangeEnd = b.rangeEnd;
        this.interval = b.interval;
        this.formatter = b.formatter;
    }

    /**
     * The time the wheels start on, moved into the range.
     */
    public void setSelectedTime(long millis) {
        this.selectedTime = Math.max(rangeStart, Math.min(rangeEnd, millis));
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final List<Long> days = new ArrayList<Long>();
        final NumberPicker dayWheel = new NumberPicker(context);
        if ((type & UNIT_DATE) != 0) {
            for (long d = startOfDay(rangeStart); d <= rangeEnd; d += DAY) {
                days.add(d);
            }
            fill(dayWheel, UNIT_DATE, days);
            dayWheel.setValue(indexOf(days, startOfDay(selectedTime)));
            layout.addView(dayWheel);
        }

        final List<Long> times = new ArrayList<Long>();
        final NumberPicker timeWheel = new NumberPicker(context);
        if ((type & UNIT_TIME) != 0) {
            long base = startOfDay(rangeStart);
            for (int minute = 0; minute < 24 * 60; minute += interval) {
                times.add(base + minute * 60000L);
            }
            fill(timeWheel, UNIT_TIME, times);
            long minuteOfDay = (selectedTime - startOfDay(selectedTime)) / 60000L;
            timeWheel.setValue((int) Math.min(times.size() - 1, minuteOfDay / interval));
            layout.addView(timeWheel);
        }

        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long day = days.isEmpty() ? startOfDay(selectedTime) : days.get(dayWheel.getValue());
                        long minutes = times.isEmpty() ? 0
                                : (times.get(timeWheel.getValue()) - startOfDay(rangeStart)) / 60000L;
                        long chosen = Math.max(rangeStart, Math.min(rangeEnd, day + minutes * 60000L));
                        selectedTime = chosen;
                        if (listener != null) {
                            listener.onTimeSelect(DateTimePicker.this, new Date(chosen));
                        }
                    }
                })
                .show();
    }

    private void fill(NumberPicker wheel, int unit, List<Long> values) {
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(formatter.format(this, unit, i, values.get(i)));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setWrapSelectorWheel(false);
    }

    private static int indexOf(List<Long> days, long day) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i) >= day) {
                return i;
            }
        }
        return Math.max(0, days.size() - 1);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
