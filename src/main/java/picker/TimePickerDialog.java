/*
 * Wraps DateTimePicker so callers get this dialog in their listener and label formatter. The
 * Builder makes the dialog before anything is built, so its adapters can hand it out, and build()
 * stores the built DateTimePicker in it; setCurrentTime and show then act on that picker.
 */
package picker;

import android.content.Context;

import java.util.Date;

import timepicker.DateTimePicker;

/**
 * Date and time picker dialog; the wheels and range work as in DateTimePicker, with this
 * dialog's own listener and label formatter types.
 */
public class TimePickerDialog {
    /**
     * Assigned by Builder.build, the only path that returns an instance.
     */
    private DateTimePicker picker;
    private final DateTimePicker.Formatter defaultFormatter = new DateTimePicker.Formatter();

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePickerDialog dialog, Date date);
    }

    /**
     * Row text; override format and call super for the default text.
     */
    public static class LabelFormatter {
        public CharSequence format(TimePickerDialog view, int unit, int value, long timeStamp) {
            // The default text is DateTimePicker's own, made with the wrapped picker.
            return view.defaultFormatter.format(view.picker, unit, value, timeStamp);
        }
    }

    public static class Builder {
        private final DateTimePicker.Builder builder;
        /**
         * Made up front so the adapters below can pass it before build has set its picker.
         */
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder(Context context, int type, final OnTimeSelectListener listener) {
            builder = new DateTimePicker.Builder(context, type, new DateTimePicker.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(DateTimePicker picker, Date date) {
                    if (listener != null) {
                        listener.onTimeSelect(dialog, date);
                    }
                }
            });
        }

        public Builder setMinuteInterval(int minutes) {
            // Passed on unchanged as the DateTimePicker interval.
            builder.setInterval(minutes);
            return this;
        }

        public Builder setTimeRange(long start, long end) {
            builder.setTimeRange(start, end);
            return this;
        }

        public Builder setLabelFormatter(final LabelFormatter formatter) {
            builder.setFormatter(new DateTimePicker.Formatter() {
                @Override
                public CharSequence format(DateTimePicker picker, int unit, int number, long timeMillis) {
                    // formatter must not be null: it is called for each row.
                    return formatter.format(dialog, unit, number, timeMillis);
                }
            });
            return this;
        }

        public TimePickerDialog build() {
            // A second build replaces the picker in the same dialog.
            dialog.picker = builder.build();
            return dialog;
        }
    }

    private TimePickerDialog() {
    }

    public void setCurrentTime(long millis) {
        picker.setSelectedTime(millis);
    }

    public void show() {
        picker.show();
    }
}
