/*
 * Bottom-sheet dialog that picks a start or end time and reports it on every picker selection,
 * with no confirm step. It also writes the formatted value into the TextView the caller passes in.
 * A flag chooses between a date-time picker layout and a whole-day picker layout, and timeType
 * decides which listener is attached and is reported back with each timestamp. Date-time picks
 * have their seconds zeroed and turn red when already past. Whole-day picks snap to the start of
 * the day for a start time and to 23:59:59 for an end time.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for picking a start or end time.
 */
public class TimeSelectDialog extends Dialog {
    /**
     * The anonymous listeners below use the constructor parameter of the same name, which holds
     * the same reference.
     */
    private OnTimeSelectListener listener;
    public interface OnTimeSelectListener {
        void onTimeSelected(long timestamp, int timeType); // 1: start time, 2: end time
    }
    /**
     * Any timeType other than 1 takes the end-time branch and reports 2.
     */
    public TimeSelectDialog(Context context, boolean isAllDay, int timeType, TextView timeso, OnTimeSelectListener listener) {
        super(context, R.style.transparentFrameWindowStyle);
        this.listener = listener;
        View view;
        if (!isAllDay) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_time_select, null);
            CalendarTimePickerView timePicker = view.findViewById(R.id.select_time);
            if (timeType == 1) {
                timePicker.setOnSelectDateListener(new CalendarTimePickerView.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(date.getTime()));
                        // Zeroing seconds makes the reported time match the minute shown, so
                        // 09:30:45 becomes 09:30:00.
                        cal.set(Calendar.SECOND,0);
                        Date date2 = cal.getTime();
                        listener.onTimeSelected(date2.getTime(), 1);
                        timeso.setText(formatTime(date2.getTime(),"yyyy-MM-dd HH:mm"));
                        // The check uses the zeroed value. At 09:30:20, picking 09:30 already
                        // counts as past and shows red.
                        if (date2.getTime() < System.currentTimeMillis()) {
                            timeso.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            timeso.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
                        }
                    }
                });
            } else {
                // Same as the start branch, except that it reports type 2.
                timePicker.setOnSelectDateListener(new CalendarTimePickerView.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(date.getTime()));
                        cal.set(Calendar.SECOND,0);
                        Date date2 = cal.getTime();
                        listener.onTimeSelected(date2.getTime(), 2);
                        timeso.setText(formatTime(date2.getTime(),"yyyy-MM-dd HH:mm"));
                        if (date2.getTime() < System.currentTimeMillis()) {
                            timeso.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            timeso.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
                        }
                    }
                });
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_time_select_day, null);
            CalendarTimeAllDayPickerView timePicker = view.findViewById(R.id.select_time_allday);
            if (timeType == 1) {
                timePicker.setOnSelectDateListener(new CalendarTimeAllDayPickerView.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(date.getTime()));
                        // Snaps to the start of the picked day, so a pick at 15:40 becomes
                        // 00:00:00 of that day.
                        cal.set(Calendar.HOUR_OF_DAY,0);
                        cal.set(Calendar.MINUTE,0);
                        cal.set(Calendar.SECOND,0);
                        Date date2 = cal.getTime();
                        listener.onTimeSelected(date2.getTime(), 1);
                        // Whole-day picks show only the date, formatted by DateUtil, and keep the
                        // current text color.
                        timeso.setText(DateUtil.formatWeekdayDate(date2.getTime()));
                    }
                });
            } else {
                timePicker.setOnSelectDateListener(new CalendarTimeAllDayPickerView.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(date.getTime()));
                        // Snaps to the last second of the day, so a whole-day range ending here
                        // covers that entire day.
                        cal.set(Calendar.HOUR_OF_DAY,23);
                        cal.set(Calendar.MINUTE,59);
                        cal.set(Calendar.SECOND,59);
                        Date date2 = cal.getTime();
                        listener.onTimeSelected(date2.getTime(), 2);
                        timeso.setText(DateUtil.formatWeekdayDate(date2.getTime()));
                    }
                });
            }
        }
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        android.view.WindowManager m = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics d = new android.util.DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);

        int width = d.widthPixels;

        dialogWindow.setWindowAnimations(R.style.share_menu_animstyle);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = -1;
        lp.y = -1;
        // Full display width in pixels; with bottom gravity below, the dialog sits along the
        // bottom edge.
        lp.width = width;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);
    }
    /**
     * Formats a timestamp.
     * @param timestamp time in milliseconds
     * @param formatPattern SimpleDateFormat pattern
     * @return the formatted time
     */
    private String formatTime(long timestamp, String formatPattern) {
        // A new SimpleDateFormat is built per call and formats in the default locale and time
        // zone.
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        return sdf.format(date);
    }
}
