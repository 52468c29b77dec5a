/*
 * Embeds a wheel-based date and time picker in a LinearLayout. initPickerView fills a
 * PickerOptions object, inflates pickerview_time with its title bar and buttons hidden, and builds
 * a WheelTime on the layout's timepicker container. Every wheel change is turned back into a Date
 * by parsing WheelTime's time string, and that Date is passed to the listener. setDate stores a
 * Calendar in the options and pushes it into the wheels through syncPickerDate.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Time scroll picker view with year, month, day, hour and minute. The all-day variant is
 * CalendarTimeAllDayPickerView.
 */
public class CalendarTimePickerView extends LinearLayout {
    /**
     * Options shared between setup and later calls; within this class, date is the only field
     * changed after construction, by setDate.
     */
    protected pickerbuilder.PickerOptions pickerOptions;
    private pickerview.WheelTime pickerView;
    private OnDateSelectedListener onSelectDateListener;

    public CalendarTimePickerView(Context context) {
        super(context);
        initPickerView(context);
    }

    public CalendarTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPickerView(context);
    }

    private void initPickerView(Context context) {
        pickerOptions = new pickerbuilder.PickerOptions(2);
        // Five wheels are shown, in label order: year, month, day, hour and minute. The last entry
        // hides seconds, although a seconds label is still passed on.
        pickerOptions.type = new boolean[]{true, true, true, true, true, false};
        pickerOptions.bgColorWheel = 0xfff5f5f5;
        pickerOptions.textGravity = Gravity.CENTER;
        pickerOptions.textSizeContent = 18;
        pickerOptions.isCenterLabel = false;
        // The wheels wrap around, so scrolling past the last value comes back to the first.
        pickerOptions.cyclic = true;
        pickerOptions.label_year = "年";
        pickerOptions.label_month = "月";
        pickerOptions.label_day = "日";
        pickerOptions.label_hours = "时";
        pickerOptions.label_minutes = "分";
        pickerOptions.label_seconds = "秒";

        LayoutInflater.from(context).inflate(R.layout.pickerview_time, this);
        LinearLayout root = (LinearLayout) this.findViewById(R.id.timepicker);
        // The layout's own title, top bar and buttons are hidden, since this view reports each
        // change directly and has no submit step.
        this.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        this.findViewById(R.id.rv_topbar).setVisibility(View.GONE);
        this.findViewById(R.id.btnSubmit).setVisibility(View.GONE);
        this.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        root.setBackgroundColor(pickerOptions.bgColorWheel);

        pickerView = new pickerview.WheelTime(root, pickerOptions.type, pickerOptions.textGravity, pickerOptions.textSizeContent);
        pickerView.setSelectChangeCallback(new pickerlistener.ISelectTimeCallback() {
            @Override
            public void onTimeSelectChanged() {
                try {
                    // The wheel state is read as text and parsed with WheelTime.dateFormat. A
                    // string that fails to parse is only logged, and no callback fires for it.
                    notifyDateSelected(pickerview.WheelTime.dateFormat.parse(pickerView.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        pickerView.setLunarMode(pickerOptions.isLunarCalendar);
        pickerView.setAllowPast(true);
        // startDate and endDate are not set in this class, so the range is whatever PickerOptions
        // holds after construction.
        pickerView.setRangDate(pickerOptions.startDate, pickerOptions.endDate);
        // Shows pickerOptions.date, or the current time if it is null.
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
     * Does nothing while no listener is set. The listener is called on every wheel change, not
     * only for a final choice.
     */
    protected void notifyDateSelected(Date date) {
        if (onSelectDateListener != null) {
            onSelectDateListener.onDateSelected(date);
        }
    }

    // A null date shows the current time.
    public void syncPickerDate() {
        // The month is passed as Calendar.MONTH, which counts from 0, and the hour as HOUR_OF_DAY,
        // from 0 to 23; WheelTime receives these values unchanged.
        Calendar calendar = pickerOptions.date;
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        pickerView.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * The Calendar object itself is stored, not a copy, so changes made to it later show up on the
     * next syncPickerDate; a null date shows the current time.
     */
    public void setDate(Calendar date) {
        pickerOptions.date = date;
        syncPickerDate();
    }

    public void setOnSelectDateListener(OnDateSelectedListener listener) {
        onSelectDateListener = listener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
