/*
 * Wraps DateTimePicker so callers see a DatePicker in their listener and formatter. The Builder
 * makes the DatePicker first, so its selection and formatter adapters can hand it out; build()
 * then stores the built DateTimePicker in it, and setCurrentTime and show pass straight to that
 * picker.
 */
package picker;

import android.content.Context;

import java.util.Date;

import timepicker.DateTimePicker;

/**
 * Day picker dialog; the wheels and range work as in DateTimePicker, with this picker's own
 * listener and formatter types.
 */
public class DatePicker {
    private DateTimePicker picker;

    public interface OnDateSelectedListener {
        void onDateSelected(DatePicker picker, Date date);
    }

    /**
     * Row text; override format and call super for the default text.
     */
    public static class Formatter {
        public CharSequence format(DatePicker picker, int mode, int field, long time) {
            // Delegates to a plain DateTimePicker.Formatter with the wrapped picker, so the
            // default text is exactly DateTimePicker's.
            return picker.defaultFormatter.format(picker.picker, mode, field, time);
        }
    }

    private final DateTimePicker.Formatter defaultFormatter = new DateTimePicker.Formatter();

    public static class Builder {
        private final DateTimePicker.Builder builder;
        /**
         * Created with the Builder so the adapters below can pass it before build runs.
         */
        private final DatePicker datePicker = new DatePicker();

        public Builder(Context context, int type, final OnDateSelectedListener listener) {
            builder = new DateTimePicker.Builder(context, type, new DateTimePicker.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(DateTimePicker picker, Date date) {
                    // A null listener leaves the selection ignored.
                    if (listener != null) {
                        listener.onDateSelected(datePicker, date);
                    }
                }
            });
        }

        public Builder setTimeRange(long start, long end) {
            builder.setTimeRange(start, end);
            return this;
        }

        public Builder setFormatter(final Formatter formatter) {
            builder.setFormatter(new DateTimePicker.Formatter() {
                @Override
                public CharSequence format(DateTimePicker picker, int unit, int number, long timeMillis) {
                    // unit and number arrive as mode and field, in that order; formatter must not
                    // be null, since it is called for each row.
                    return formatter.format(datePicker, unit, number, timeMillis);
                }
            });
            return this;
        }

        public DatePicker build() {
            // Calling build again builds a fresh DateTimePicker into the same DatePicker and
            // returns it.
            datePicker.picker = builder.build();
            return datePicker;
        }
    }

    private DatePicker() {
    }

    public void setCurrentTime(long millis) {
        picker.setSelectedTime(millis);
    }

    public void show() {
        picker.show();
    }
}
