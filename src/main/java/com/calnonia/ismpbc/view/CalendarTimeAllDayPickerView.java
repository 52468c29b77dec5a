/*
 * Embeds a wheel-based date picker for year, month and day, hiding the title, top bar and buttons
 * of its layout. Setup fills picker options, inflates the layout and builds the WheelTime on the
 * layout's root. It then applies the year range, date range, starting date and styling in that
 * order. Each wheel change parses the wheel's time text into a Date and passes it to the
 * registered listener.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.ismpbc.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Time scroll picker view with year, month and day
 */

public class CalendarTimeAllDayPickerView extends LinearLayout {
    /**
     * Created per view in initPickerView; configurePicker, clampSelectedDate and syncPickerDate
     * all read and update it.
     */
    protected pickerbuilder.PickerOptions pickerOptions;
    private pickerview.WheelTime pickerView;
    private OnDateSelectedListener onSelectDateListener;

    public CalendarTimeAllDayPickerView(Context context) {
        super(context);
        initPickerView(context);
    }

    public CalendarTimeAllDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPickerView(context);
    }

    private void initPickerView(Context context) {
        pickerOptions = new pickerbuilder.PickerOptions(2);
        // Only the year, month and day wheels are shown; hour, minute and second stay off.
        pickerOptions.type = new boolean[]{true, true, true, false, false, false};
        pickerOptions.bgColorWheel = 0xfff5f5f5;
        pickerOptions.textGravity = Gravity.CENTER;
        pickerOptions.textSizeContent = 18;
        pickerOptions.isCenterLabel = false;
        // Wheels wrap around at their ends.
        pickerOptions.cyclic = true;
        pickerOptions.label_year = "年";
        pickerOptions.label_month = "月";
        pickerOptions.label_day = "日";
        pickerOptions.label_hours = "时";
        pickerOptions.label_minutes = "分";
        pickerOptions.label_seconds = "秒";

        //隐藏控件
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, this);
        LinearLayout root = (LinearLayout) this.findViewById(R.id.timepicker);
        this.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        this.findViewById(R.id.rv_topbar).setVisibility(View.GONE);
        this.findViewById(R.id.btnSubmit).setVisibility(View.GONE);
        this.findViewById(R.id.btnCancel).setVisibility(View.GONE);

        root.setBackgroundColor(pickerOptions.bgColorWheel);
        configurePicker(root);
    }

    private void configurePicker(LinearLayout root) {
        // WheelTime builds its wheels inside root, so the layout must already be inflated.
        pickerView = new pickerview.WheelTime(root, pickerOptions.type, pickerOptions.textGravity, pickerOptions.textSizeContent);

        pickerView.setSelectChangeCallback(new pickerlistener.ISelectTimeCallback() {
            @Override
            public void onTimeSelectChanged() {
                // A ParseException is only printed and the listener is not called for that change;
                // with no listener the parsed date is dropped.
                try {
                    Date date = pickerview.WheelTime.dateFormat.parse(pickerView.getTime());
                    if (onSelectDateListener != null) {
                        onSelectDateListener.onDateSelected(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        pickerView.setLunarMode(pickerOptions.isLunarCalendar);

        // The flag passed to setAllowPast depends only on whether that activity is currently on the
        // ActivityStack.
        if (ActivityStack.getInstance().findActivity("com.calnonia.ismpbc.activity.GroupPostEngagementAct") != null) {
            pickerView.setAllowPast(false);
        } else {
            pickerView.setAllowPast(true);
        }
        // Skipped when either value is 0 or startYear is greater than endYear.
        if (pickerOptions.startYear != 0 && pickerOptions.endYear != 0 && pickerOptions.startYear <= pickerOptions.endYear) {
            applyItemRange();
        }

        // startDate after endDate throws; a single bound throws when startDate's year is before
        // 1900 or endDate's year is after 2100. Every other case applies the range and clamps the
        // date.
        if (pickerOptions.startDate != null && pickerOptions.endDate != null) {
            if (pickerOptions.startDate.getTimeInMillis() > pickerOptions.endDate.getTimeInMillis()) {
                throw new IllegalArgumentException("startDate can't be later than endDate");
            } else {
                applyDateRange();
            }
        } else if (pickerOptions.startDate != null) {
            if (pickerOptions.startDate.get(Calendar.YEAR) < 1900) {
                throw new IllegalArgumentException("The startDate can not as early as 1900");
            } else {
                applyDateRange();
            }
        } else if (pickerOptions.endDate != null) {
            if (pickerOptions.endDate.get(Calendar.YEAR) > 2100) {
                throw new IllegalArgumentException("The endDate should not be later than 2100");
            } else {
                applyDateRange();
            }
        } else {
            applyDateRange();
        }

        // Must follow applyDateRange because clampSelectedDate may replace pickerOptions.date, which
        // syncPickerDate reads.
        syncPickerDate();
        pickerView.setLabels(pickerOptions.label_year, pickerOptions.label_month, pickerOptions.label_day,
                pickerOptions.label_hours, pickerOptions.label_minutes, pickerOptions.label_seconds);
        pickerView.setTextXOffset(pickerOptions.x_offset_year, pickerOptions.x_offset_month, pickerOptions.x_offset_day,
                pickerOptions.x_offset_hours, pickerOptions.x_offset_minutes, pickerOptions.x_offset_seconds);
        pickerView.setCyclic(pickerOptions.cyclic);
        pickerView.setDividerColor(pickerOptions.dividerColor);
        pickerView.setDividerType(pickerOptions.dividerType);
        pickerView.setLineSpacingMultiplier(pickerOptions.lineSpacingMultiplier);
        pickerView.setTextColorOut(pickerOptions.textColorOut);
        pickerView.setTextColorCenter(pickerOptions.textColorCenter);
        pickerView.isCenterLabel(pickerOptions.isCenterLabel);
    }

    /**
     * Passes both bounds, either of which may be null, then fits pickerOptions.date to them.
     */
    private void applyDateRange() {
        pickerView.setRangDate(pickerOptions.startDate, pickerOptions.endDate);
        clampSelectedDate();

    }

    private void applyItemRange() {
        pickerView.setStartYear(pickerOptions.startYear);
        pickerView.setEndYear(pickerOptions.endYear);
    }

    /**
     * With both bounds, a missing date or one after endDate or before startDate becomes startDate.
     * With one bound, the date always becomes that bound, and with none it is left alone. The
     * assignment shares the bound's Calendar object rather than copying it.
     */
    private void clampSelectedDate() {
        if (pickerOptions.startDate != null && pickerOptions.endDate != null) {
            if (pickerOptions.date == null || pickerOptions.date.getTimeInMillis() < pickerOptions.startDate.getTimeInMillis() || pickerOptions.date.getTimeInMillis() > pickerOptions.endDate.getTimeInMillis()) {
                pickerOptions.date = pickerOptions.startDate;
            }
        } else if (pickerOptions.startDate != null) {
            pickerOptions.date = pickerOptions.startDate;
        } else if (pickerOptions.endDate != null) {
            pickerOptions.date = pickerOptions.endDate;
        }

    }

    /**
     * Reads all six fields and hands them to the wheels in one setPicker call; hours to seconds
     * are passed even though those wheels are hidden.
     */
    public void syncPickerDate() {
        int year, month, day, hours, minutes, seconds;
        Calendar calendar = Calendar.getInstance();
        // A null pickerOptions.date shows the current time. MONTH is zero-based, with January as 0.
        if (pickerOptions.date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            seconds = calendar.get(Calendar.SECOND);
        } else {
            year = pickerOptions.date.get(Calendar.YEAR);
            month = pickerOptions.date.get(Calendar.MONTH);
            day = pickerOptions.date.get(Calendar.DAY_OF_MONTH);
            hours = pickerOptions.date.get(Calendar.HOUR_OF_DAY);
            minutes = pickerOptions.date.get(Calendar.MINUTE);
            seconds = pickerOptions.date.get(Calendar.SECOND);
        }
        pickerView.setPicker(year, month, day, hours, minutes, seconds);
    }

    /**
     * Replaces the date without clamping it to any range in the options, then moves the wheels.
     */
    public void setDate(Calendar date) {
        pickerOptions.date = date;
        syncPickerDate();
    }

    /**
     * Keeps one listener; a later call replaces the earlier one, and null stops notifications.
     */
    public void setOnSelectDateListener(OnDateSelectedListener listener) {
        onSelectDateListener = listener;
    }

    /**
     * Receives the Date parsed from the wheels on every selection change.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
